/*
 * Shows an app-update dialog built from an UpdateApkBean passed in arguments, with version, size
 * and release notes. A value of 2 from getIsNeedUpdate marks a forced update. In that case the
 * cancel button is hidden and a second back press within 2000 ms finishes the host activity.
 * Otherwise the back key does not cancel the dialog. Either button dismisses the dialog and then
 * calls its registered listener. Showing and dismissing both use state-loss-tolerant transactions,
 * so they can run after the host has saved state.
 */
package com.belbeza.yaya.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.UpdateApkBean;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.InputStream;

/**
 * Apk更新的弹出界面
 */

public class UpdateApkDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key shared by getInstance and onCreate.
     */
    private static final String UPDATA_BEAN = "updata";
    private TextView mTvVersionName,mTvApkSize;
    private TextView mTvUpdateContent;
    private OnCancleClickListener onCancleClickListener;
    private OnUpdataOkClickListener onUpdataOkClickListener;
    /**
     * Time of the last back press in forced mode; it starts at 0, so the first press always shows
     * the toast.
     */
    private long mExitTime;

    public static UpdateApkDialogFragment getInstance(UpdateApkBean updataBean){
        UpdateApkDialogFragment updateApkFragment = new UpdateApkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(UPDATA_BEAN,updataBean);
        updateApkFragment.setArguments(bundle);
        return updateApkFragment;
    }

    /**
     * Read from arguments in every onCreate, so it is present again after recreation.
     */
    private UpdateApkBean mUpdataApkBean;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        mUpdataApkBean = arguments.getParcelable(UPDATA_BEAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 去掉标题栏
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Dims the content behind the dialog to half strength.
        getDialog().getWindow().setDimAmount(0.5f);
        View dialogView = inflater.inflate(R.layout.layout_updata_pop, container,false);
        AutoUtils.autoSize(dialogView);
        return dialogView;
    }

    @Override
    public void onViewCreated(View dialogView, @Nullable Bundle savedInstanceState) {
        mTvVersionName = (TextView) dialogView.findViewById(R.id.tv_update_num);
        // Narrows the version text horizontally to 90 percent.
        mTvVersionName.setTextScaleX(0.9f);
        mTvApkSize = (TextView) dialogView.findViewById(R.id.tv_updata_size);
        mTvUpdateContent = (TextView) dialogView.findViewById(R.id.tv_updatecotent);
        ImageView ivUpdataHead = (ImageView) dialogView.findViewById(R.id.iv_updata);
        //更新的头部的图片
        InputStream inputStream = getResources().openRawResource(R.raw.icon_updata_head);
        // The header image is decoded from a raw resource, and the finally block closes the stream
        // even if decoding throws.
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            Tools.closeCloseable(inputStream);
        }
        ivUpdataHead.setImageBitmap(bitmap);

        View tvUpdataOk = dialogView.findViewById(R.id.tv_update_ok);
        tvUpdataOk.setOnClickListener(this);
        View tvUpdataCancle = dialogView.findViewById(R.id.tv_update_cancle);
        // The cancel listener is attached only when the button stays visible, so onCancleClicked
        // cannot fire for a forced update.
        if (mUpdataApkBean.getIsNeedUpdate() == 2){
            //强制更新时，取消按钮隐藏
            tvUpdataCancle.setVisibility(View.GONE);
        }else{
            tvUpdataCancle.setOnClickListener(this);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));

        if (mUpdataApkBean.getIsNeedUpdate() == 2) {
            // Returning true for every key consumes all keys, so back never cancels a forced
            // dialog. Example: presses at t and t+1500 finish the activity, while a press at
            // t+2500 shows the toast again and restarts the window.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if ((System.currentTimeMillis() - mExitTime) > 2000) {
                            ToastUtils.showToast("再按一次退出程序");
                            mExitTime = System.currentTimeMillis();
                        } else {
                            dismiss();
                            getActivity().finish();
                        }
                    }
                    return true;
                }
            });
        } else {
            // Non-forced dialogs close only through a button, since back and outside touches are
            // both disabled; the text fields are then filled from the bean.
            getDialog().setCancelable(false);
        }
        // 点击边界不能消失
        getDialog().setCanceledOnTouchOutside(false);
        //动态设置版本号
        mTvVersionName.setText("V"+ mUpdataApkBean.getVersionNum());
        //动态设置Apk的大小
        mTvApkSize.setText(mUpdataApkBean.getSize());
        //动态设置Apk更新的内容,将 “\n” 转换为换行
        mTvUpdateContent.setText("" + mUpdataApkBean.getUpdateInfo().replace("\\n","\n"));
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the listener runs with the dialog already closing; a click
        // with no listener set only dismisses.
        dismiss();
        switch (v.getId()){
            case R.id.tv_update_ok:
                if (onUpdataOkClickListener !=null){
                    onUpdataOkClickListener.onUpdataOkClicked();
                }
                break;
            case R.id.tv_update_cancle:
                if (onCancleClickListener !=  null){
                    onCancleClickListener.onCancleClicked();
                }
                break;
        }
    }

    public interface OnUpdataOkClickListener {
        void onUpdataOkClicked();
    }

    public interface OnCancleClickListener {
        void onCancleClicked();
    }

    /**
     * Listeners live only in fields and are not restored after recreation, so they must be set on
     * each instance.
     */
    public void setOnUpdataOkClickListener(OnUpdataOkClickListener onUpdataOkClickListener) {
        this.onUpdataOkClickListener = onUpdataOkClickListener;
    }
    public void setOnCancleClickListener(OnCancleClickListener onCancleClickListener){
        this.onCancleClickListener = onCancleClickListener;
    }

    public void show(FragmentManager fragmentManager){
        // The isAdded check stops a second call from adding the same instance twice; an empty tag
        // is used.
        if (!isAdded()){
            fragmentManager.beginTransaction().add(this,"").commitAllowingStateLoss();
        }
    }


    @Override
    public void dismiss() {
        // Every dismissal, including the button and back-key paths, goes through the
        // state-loss-allowing variant.
        super.dismissAllowingStateLoss();
    }
}
