/*
 * Shows a loading dialog with optional text and an animated APNG image, and keeps it on screen for
 * at least one second. show sets both flags and schedules a check for 1000 ms later. A dismiss
 * during that second only clears mCanDissDialog, and the scheduled check then performs the real
 * dismiss. If no dismiss came within the second, the check just clears the flag, so a later
 * dismiss closes at once. A key press can close the dialog early, unless an optional listener
 * vetoes it.
 */
package com.belbeza.yaya.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.belbeza.yaya.R;
import com.belbeza.yaya.view.apng.ApngDrawable;

public class LoadingDialogFragment extends DialogFragment {
    private OnLoadingDialogDismissListener onLoadingDialogDismissListener;

    /**
     * Lets the host decide whether a key press on the dialog closes it. If no listener is set, it
     * always closes.
     */
    public interface OnLoadingDialogDismissListener {
        /**
         * 在loading 消失的时候调用，如果返回值是true，这弹框消失，否则不消失
         */
        boolean onLoadingDialogDismissListener();
    }


    private static final String LOADING_TEXT = "load_text";
    /**
     * Passing this as the text id to getInstance hides the text view instead of setting its text.
     */
    private static final int NONE_TEXT = -1;
    private ImageView mIvLoading;
    //是否可以销毁dialog的标记
    private boolean mCanDissDialog = false;
    //dialog是否在显示的标记，防止多次重复显示dialog，在销毁的时候置为false
    private boolean mDilogIsShowing = false;

    public static LoadingDialogFragment getInstance(int loadingTextId) {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LOADING_TEXT, loadingTextId);
        loadingDialogFragment.setArguments(bundle);
        return loadingDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5f);
        return inflater.inflate(R.layout.fragment_loading_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int loadingText = getArguments().getInt(LOADING_TEXT);
        if (NONE_TEXT == loadingText) {
            view.findViewById(R.id.tv_loading).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_loading)).setText(loadingText);
        }
        mIvLoading = view.findViewById(R.id.iv_loading);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the loading animation if the image view holds one that is still running. If none
        // is found, there is nothing to do.
        ApngDrawable drawable = ApngDrawable.getFromView(mIvLoading);
        if (drawable == null) return;
        if (drawable.isRunning()) {
            drawable.stop();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The dialog can be cancelled by keys, but not by touching outside it.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Clearing the flag first means the dismiss below closes the dialog right away
                // instead of being deferred by the one-second rule.
                mCanDissDialog = false;
                if (onLoadingDialogDismissListener != null) {
                    if (onLoadingDialogDismissListener.onLoadingDialogDismissListener()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                // The back key is consumed here; other keys go on to the dialog's own handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // The animation is loaded from the asset file and set on the image view found in
        // onViewCreated. This relies on onViewCreated having run first.
        AssetStreamLoader loader = new AssetStreamLoader(getContext(), "pics/loading.png");
        APNGDrawable apngDrawable = new APNGDrawable(loader);
        mIvLoading.setImageDrawable(apngDrawable);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (!mDilogIsShowing && !isAdded()) {
            mCanDissDialog = true;
            mDilogIsShowing = true;

            //至少显示1秒，期间的dismiss推迟到这里执行
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCanDissDialog) {
                        mCanDissDialog = false;
                    } else {
                        if (isAdded()) {
                            dismiss();
                        }
                    }
                }
            }, 1000);

            // The transaction is committed after the timer is scheduled, and with state loss
            // allowed so it also works after the host has saved its state.
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        if (mCanDissDialog) {
            //显示未满1秒，只清除标记
            mCanDissDialog = false;
        } else {
            super.dismissAllowingStateLoss();
            // Resetting this lets a later show call through its guard once the fragment has been
            // removed.
            mDilogIsShowing = false;
        }
    }

    public void setOnLoadingDialogDismissListener(OnLoadingDialogDismissListener onLoadingDialogDismissListener) {
        this.onLoadingDialogDismissListener = onLoadingDialogDismissListener;
    }
}
