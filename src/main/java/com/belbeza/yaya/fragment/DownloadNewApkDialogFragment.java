/*
 * Downloads the APK described by an UpdateApkBean into the app cache directory, shows the
 * progress, and starts installation when the file arrives. onActivityCreated makes the dialog
 * non-cancelable and starts the download at once. When getIsNeedUpdate() is 2 there is no cancel
 * button, and the host activity is finished once the download succeeds or fails. Otherwise the
 * cancel button cancels the request by its URL tag and notifies an optional listener.
 * mCancleDownload lets onError tell a user cancel from a real failure.
 */
package com.belbeza.yaya.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.UpdateApkBean;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.UpdataProgressBar;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadNewApkDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Arguments key that holds the whole UpdateApkBean, not just a URL.
     */
    private static final String DOWN_LOAD_URL = "download_url";
    private UpdataProgressBar mProgressBar;
    private UpdateApkBean bean;
    private TextView mTvCancle;
    private boolean mCancleDownload = false;
    private OnCancleDownloadClickLisnter onCancleDownloadClickLisnter;

    public static DownloadNewApkDialogFragment getInstance(UpdateApkBean bean) {
        DownloadNewApkDialogFragment fragment = new DownloadNewApkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DOWN_LOAD_URL, bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getArguments().getParcelable(DOWN_LOAD_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes before
        // the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setDimAmount(0.5f);
        View view = inflater.inflate(R.layout.layout_update_progress, container, false);
        AutoUtils.autoSize(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView ivHead = (ImageView) view.findViewById(R.id.iv_updata_head);
        // The raw stream is closed in finally even if decoding throws.
        InputStream in = getResources().openRawResource(R.raw.icon_updata);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            Tools.closeCloseable(in);
        }
        ivHead.setImageBitmap(bitmap);
        mProgressBar = (UpdataProgressBar) view.findViewById(R.id.up_progress);
        mTvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        // When getIsNeedUpdate() is 2 the user cannot cancel, because the dialog has no cancel
        // button and back or outside taps are disabled.
        if (bean.getIsNeedUpdate() == 2) {
            mTvCancle.setVisibility(View.GONE);
        } else {
            mTvCancle.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With back and outside taps disabled, the dialog can only close through the cancel button
        // or the download callbacks.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        downloadApk();
    }

    private void downloadApk() {
        // The directory is created on first use; the file name gets a calendar-based string from
        // Tools.
        String dirPath = getActivity().getCacheDir() + "/belbeza/";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = "yayaband" + Tools.getStringFromCalendar() + ".apk";
        // The request is tagged with its own URL so that onClick can cancel it with the same tag.
        GetRequest get = OkHttpUtils.get(bean.getDownLoadUrl()).cacheMode(CacheMode.NO_CACHE).tag(bean.getDownLoadUrl());
        get.execute(new FileCallback(dirPath, fileName) {
            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                mProgressBar.setProgress(progress);
            }

            @Override
            public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                // When getIsNeedUpdate() is 2 the host is finished on failure with no toast;
                // otherwise the toast depends on whether the user cancelled.
                dismiss();
                if (bean.getIsNeedUpdate() == 2) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (mCancleDownload) {
                    ToastUtils.showToast("已取消更新下载");
                } else {
                    ToastUtils.showToast("安装包下载失败");
                }
            }

            @Override
            public void onResponse(boolean isFromCache, File file, Request request, Response response) {
                // The dialog closes before the install starts.
                dismiss();
                if (file != null) {
                    Tools.installApk(file);
                }
                if (bean.getIsNeedUpdate() == 2 && getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onAfter(boolean isFromCache, File file, Call call, Response response, Exception e) {
            }
        });
    }

    /**
     * The isAdded check stops a second add of the same instance. State loss is allowed so the
     * dialog can show late in the lifecycle.
     */
    public void show(FragmentManager manager) {
        if (!isAdded()) {
            manager.beginTransaction().add(this, "").commitAllowingStateLoss();
        }
    }

    /**
     * This allows state loss, so callbacks arriving after the host saved its state do not throw.
     */
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // The flag is set before cancelTag, so the onError caused by the cancel shows the
        // cancelled message.
        mCancleDownload = true;
        OkHttpUtils.getInstance().cancelTag(bean.getDownLoadUrl());
        if (onCancleDownloadClickLisnter != null) {
            onCancleDownloadClickLisnter.onCancleDownloadClicked();
        }
    }

    public void setOnCancleDownloadClickLisnter(OnCancleDownloadClickLisnter onCancleDownloadClickLisnter) {
        this.onCancleDownloadClickLisnter = onCancleDownloadClickLisnter;
    }

    public interface OnCancleDownloadClickLisnter {
        void onCancleDownloadClicked();
    }
}
