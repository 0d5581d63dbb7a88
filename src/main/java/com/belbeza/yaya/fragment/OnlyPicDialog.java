/*
 * Shows a single image in a borderless dialog over a half-dimmed screen, choosing the picture and
 * its size from the code passed to getInstance. The code is stored in the arguments, read in
 * onCreate, and applied in onActivityCreated once the view exists. An unknown code leaves the
 * image empty and its layout parameters unchanged.
 */
package com.belbeza.yaya.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.BitmapUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.io.InputStream;

public class OnlyPicDialog extends DialogFragment {
    /**
     * 标记从哪个图片来的，标成常量
     */
    private static final String FROM_WHERE = "from_where";
    /**
     * 从护卫说明来
     */
    public static final int FROM_MOUTH_GUARD_EXPLAIN = 1;
    /**
     * 从如何获取高分来
     */
    public static final int FROM_HOW_TO_GET_HEIGHT_SCORE = 2;
    private int mFromWhere;

    /**
     * Pass FROM_MOUTH_GUARD_EXPLAIN or FROM_HOW_TO_GET_HEIGHT_SCORE; the value survives fragment
     * recreation because it is kept in the arguments.
     */
    public static OnlyPicDialog getInstance(int fromWhere) {
        OnlyPicDialog dialog = new OnlyPicDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(FROM_WHERE, fromWhere);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFromWhere = getArguments().getInt(FROM_WHERE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title must be removed before content is added, so this is done here rather than in
        // onActivityCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5f);
        return inflater.inflate(R.layout.fragment_mouth_guard_explain, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fully transparent background leaves only the image visible over the dimmed screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        ImageView imageView = (ImageView) getView().findViewById(R.id.iv_expalin);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        switch (mFromWhere) {
            case FROM_MOUTH_GUARD_EXPLAIN: {
                // Sizes are in design units converted by AutoUtils: for example, 834 units tall
                // times the per-unit height factor.
                params.height = (int) (834 * AutoUtils.getPercentHeight1px());
                params.width = (int) (560 * AutoUtils.getPercentWidth1px());
                // try-with-resources closes the raw stream; an IOException is ignored, and a
                // bitmap already decoded stays set.
                try (InputStream inputStream = getResources().openRawResource(R.raw.explain)) {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } catch (IOException ignored) {
                }
                break;
            }
            case FROM_HOW_TO_GET_HEIGHT_SCORE: {
                params.height = (int) (1002 * AutoUtils.getPercentHeight1px());
                params.width = (int) (690 * AutoUtils.getPercentWidth1px());
                Bitmap bitmap = BitmapUtils.getBitmapFromRes(getActivity(), R.drawable.icon_high_score);
                imageView.setImageBitmap(bitmap);
                break;
            }
        }
        // Setting the params again makes the new size take effect.
        imageView.setLayoutParams(params);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the dialog only once per instance, and unlike the base method the commit tolerates
        // state loss.
        if (!isAdded()) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }
}
