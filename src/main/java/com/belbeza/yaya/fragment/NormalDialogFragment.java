/*
 * Builds a confirm dialog whose title, message and button texts go into the arguments Bundle
 * through getInstance, and onViewCreated reads them back. Callers attach listeners with the
 * setters. Each button first dismisses the dialog and then calls its own listener. The dismiss
 * listener fires from onDestroyView, so it follows either button and also any other way the
 * dialog's view goes away.
 */
package com.belbeza.yaya.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.belbeza.yaya.R;

/**
 * 通用的确认框：可选标题、内容和两个按钮
 */
public class NormalDialogFragment extends DialogFragment {
    /**
     * These keys are shared by getInstance when writing the arguments and by onViewCreated when
     * reading them.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    /**
     * The listeners are plain fields and are not stored in the arguments, so each must be set on
     * the instance being shown.
     */
    private OnPositiveClickListener onPositiveClickListener;
    private OnNegativeClickListener onNegativeClickListener;
    private OnDismissListener onDismissListener;

    /**
     * Passes a null title, which onViewCreated hides because it is empty.
     */
    public static NormalDialogFragment getInstance(String message, String positiveText, String negativeText) {
        return getInstance(null, message, positiveText, negativeText);
    }

    public static NormalDialogFragment getInstance(String title, String message) {
        // Fills in the default texts 确定 for the positive button and 取消 for the negative one.
        return getInstance(title, message, "确定", "取消");
    }

    public static NormalDialogFragment getInstance(String title, String message, String positiveText, String negativeText) {
        NormalDialogFragment fragment = new NormalDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE, positiveText);
        bundle.putString(NEGATIVE, negativeText);
        // The texts live in the arguments, which the fragment keeps when it is recreated, so
        // onViewCreated always finds them.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_normal_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        TextView title = view.findViewById(R.id.tv_title);
        // A null title and an empty title are both treated as absent, and the title view is then
        // removed from the layout.
        if (TextUtils.isEmpty(arguments.getString(TITLE))) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(arguments.getString(TITLE));
        }
        ((TextView) view.findViewById(R.id.tv_message)).setText(arguments.getString(MESSAGE));
        TextView positive = view.findViewById(R.id.tv_positive);
        positive.setText(arguments.getString(POSITIVE));
        positive.setOnClickListener(v -> {
            // Dismisses before calling the listener, so the listener runs while the dialog is
            // already closing. A missing listener leaves just the dismiss.
            dismiss();
            if (onPositiveClickListener != null) onPositiveClickListener.onPositiveClickListen();
        });
        TextView negative = view.findViewById(R.id.tv_negative);
        negative.setText(arguments.getString(NEGATIVE));
        negative.setOnClickListener(v -> {
            // Follows the same order as the positive button: dismiss first, then the optional
            // callback.
            dismiss();
            if (onNegativeClickListener != null) onNegativeClickListener.onNegativeClickListen();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every teardown of the view, so it comes after whichever button was pressed and
        // also after a cancel made without a button.
        if (onDismissListener != null) onDismissListener.onDismissListener();
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener onNegativeClickListener) {
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Each callback takes no arguments; the caller knows which button was pressed from which
     * interface it set.
     */
    public interface OnPositiveClickListener {
        void onPositiveClickListen();
    }

    public interface OnNegativeClickListener {
        void onNegativeClickListen();
    }

    public interface OnDismissListener {
        void onDismissListener();
    }
}
