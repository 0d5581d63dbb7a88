/*
 * Shows a picture whose file path arrives in the "uriPath" intent extra and lets the user type
 * text and tick a checkbox before uploading all three. The confirm button shows a loading dialog,
 * starts the upload through ApiUtil and disables itself. Success sets RESULT_OK and finishes. An
 * error hides the dialog and enables the button again so the user can retry. The left title button
 * asks through a dialog before leaving without uploading.
 */
package com.belbeza.yaya.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.fragment.NormalDialogFragment;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @function:分享页
 */

public class EditSmileActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    private EditText et_smile_content_share;
    private TextView tv_title_right;
    private ImageView iv_smile_photo_share;
    private CheckBox checkbox_show_record_page;
    private String imageFilePath;
    private String isCheckBox;
    private TextView tv_txt_content_count;
    /**
     * Created once with the activity, so isAdded() tells whether this same dialog is already on
     * screen and keeps it from being shown twice.
     */
    private LoadingDialogFragment mLoadingDialg = LoadingDialogFragment.getInstance(R.string.up_smile);


    @Override
    protected int hasCustumTitle() {
        return -1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取导航栏左侧文本
        findViewById(R.id.tv_title_left).setOnClickListener(this);
        //导航栏右侧文本
        tv_title_right = (TextView) findViewById(R.id.tv_certain);
        //上传的图片
        iv_smile_photo_share = (ImageView) findViewById(R.id.iv_smile_photo_share);
        // 发布微笑时输入的文字
        et_smile_content_share = (EditText) findViewById(R.id.et_smile_content_share);
        checkbox_show_record_page = (CheckBox) findViewById(R.id.checkbox_show_record_page);
        tv_txt_content_count = (TextView) findViewById(R.id.tv_txt_content_count);
        tv_title_right.setOnClickListener(this);
        //接收传递过来的图片路径
        imageFilePath = getIntent().getStringExtra("uriPath");

        //开始加载图片 && 设置图片
        Glide.with(this).load(imageFilePath).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                //按ImageView的宽高处理图片后设置上去
                iv_smile_photo_share.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs through post so the view's width and height are read from the UI
                        // thread's queue after any layout queued before it; before the first
                        // layout both would read 0.
                        Bitmap smileBitmap = BitmapUtils.createSmileBitmap(resource, iv_smile_photo_share.getWidth(), iv_smile_photo_share.getHeight());
                        iv_smile_photo_share.setImageBitmap(smileBitmap);
                    }
                });
            }
        });

        //文本输入框输入监听
        et_smile_content_share.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() >= 0) {
                    // Rewrites the counter after every edit, so typing "abc" shows a count of 3
                    // against 300; 300 is only a fixed figure in the label and nothing here limits
                    // the length.
                    tv_txt_content_count.setText("(字数" + s.toString().length() + "/" + 300 + ")");
                }
            }
        });
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    protected int setRootView() {
        return R.layout.activity_edit_smile;
    }

    @Override
    protected void initView() {

    }

    //处理点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_certain:
                // A second tap while the dialog is still showing would otherwise try to add the
                // same fragment again.
                if (!mLoadingDialg.isAdded()) {
                    mLoadingDialg.show(getSupportFragmentManager(), "");
                }
                requestData();
                // The request is asynchronous, so the button is disabled right after starting it;
                // only onError enables it again, and success finishes the activity.
                tv_title_right.setEnabled(false);
                break;
            case R.id.tv_title_left:
                showPopWindow();
                break;
        }
    }

    //点击左上角退出按钮
    private void showPopWindow() {
        // Only the negative button gets a listener here, and it closes the activity without
        // uploading anything.
        NormalDialogFragment instance = NormalDialogFragment.getInstance("退出此次编辑?", "继续编辑", "退出");
        instance.setOnNegativeClickListener(new NormalDialogFragment.OnNegativeClickListener() {
            @Override
            public void onNegativeClickListen() {
                finish();
            }
        });
        if (!instance.isAdded()){
            instance.show(getSupportFragmentManager(),"");
        }
    }

    //上传微笑
    private void requestData() {
        //需要上传的文字
        String Content = et_smile_content_share.getText().toString();
        // If the "uriPath" extra was missing, imageFilePath is null and the File constructor
        // throws NullPointerException.
        File file = new File(imageFilePath);
        // IsIndex is sent as the string "1" when the box is ticked and "0" otherwise.
        if (checkbox_show_record_page.isChecked()) {
            isCheckBox = "1";
        } else {
            isCheckBox = "0";
        }

        HttpParams params = new HttpParams();
        params.put("Content", Content);
        params.put("IsIndex", isCheckBox);
        params.put("file", file);

        ApiUtil.requestApi(ApiRequest.UPLOAD_SMILE, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.showToast("微笑添加成功!");
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                hideLoadingDialog();
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                hideLoadingDialog();
                ToastUtils.showToast("网络连接不可用, 微笑添加失败! ");
                // Restores the button that onClick disabled, so the same text and picture can be
                // sent again.
                tv_title_right.setEnabled(true);
            }
        });
    }

    /**
     * Dismisses only when the dialog is attached, so calling this when it was never shown does
     * nothing.
     */
    public void hideLoadingDialog(){
        if (mLoadingDialg.isAdded()) {
            mLoadingDialg.dismiss();
        }
    }
}
