/*
 * A confirmation dialog with a tickable line of text, a cancel button and a confirm button.
 * Tapping the text flips mCheckNotNotice and swaps the text's left icon between selected and
 * unselected. Cancel dismisses the dialog, while confirm only calls the registered listener, which
 * can read isCheckNotNotice and must close the dialog itself. show and dismiss both commit in a
 * way that tolerates state loss.
 */
package com.belbeza.yaya.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 显示通知医生的DialogFragment
 */
public class NoticeDoctorAgreeGuardFragmentDialog extends DialogFragment implements View.OnClickListener {

    private OnPositiveClickListener onPositiveClickListener;
    private TextView mTvContent;
    private boolean mCheckNotNotice = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, so it is done here before the view is
        // returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_notice_doctor_agree_guard, container, false);
        // Scales the inflated layout's dimensions to the screen through AutoUtils.
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        // Applies the current flag, false on a fresh instance, so the icon starts unchecked.
        setTextDrawableLeft(mCheckNotNotice);
        mTvContent.setOnClickListener(this);
        view.findViewById(R.id.tv_negativate).setOnClickListener(this);
        view.findViewById(R.id.tv_positive).setOnClickListener(this);
    }

    /**
     * Uses mTvContent, so it only works after onViewCreated has run.
     */
    public void setTextDrawableLeft(boolean checkNotNotice) {
        Drawable drawable;
        if (checkNotNotice) {
            drawable = getResources().getDrawable(R.drawable.icon_selected);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_unselected);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvContent.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content: {
                if (mCheckNotNotice) {
                    mCheckNotNotice = false;
                    setTextDrawableLeft(false);
                } else {
                    mCheckNotNotice = true;
                    setTextDrawableLeft(true);
                }
                break;
            }
            case R.id.tv_negativate: {
                dismissAllowingStateLoss();
                break;
            }
            case R.id.tv_positive: {
                if (onPositiveClickListener != null) {
                    // The dialog stays open after this call; closing it is left to the listener.
                    onPositiveClickListener.onPositiveClickListen();
                }
                break;
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the add when the dialog is already added, so repeated calls do not stack it; the
        // tag argument is ignored and an empty tag is used instead.
        if (!this.isAdded()) {
            manager.beginTransaction().add(this, "").commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Sends every dismiss through the state-loss-tolerant variant, so it can be called after
        // the activity has saved its state.
        super.dismissAllowingStateLoss();
    }

    public interface OnPositiveClickListener {
        /**
         * 点击了确定按钮
         */
        void onPositiveClickListen();
    }

    /**
     * 是否选择不提醒了
     */
    public boolean isCheckNotNotice() {
        return mCheckNotNotice;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }
}
