/*
 * Shows the low-power warning in a titleless dialog on a transparent window, using the
 * fragment_low_power layout. The single tv_certain button closes it.
 */
package com.belbeza.yaya.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belbeza.yaya.R;

/**
 * 刷牙指导仪电量低的提示
 */
public class LowPowerDialog extends DialogFragment {

    /**
     * Every call returns a fresh instance with no arguments, so nothing needs to be restored on
     * recreation.
     */
    public static LowPowerDialog getInstance() {
        return new LowPowerDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which happens only after this method
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window drops the default dialog frame so only the layout's own
        // background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_low_power, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the only button; it dismisses without calling anything else.
        view.findViewById(R.id.tv_certain).setOnClickListener(v -> dismiss());
    }
}
