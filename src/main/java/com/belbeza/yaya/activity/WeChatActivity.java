/*
 * Shows a WeChat login screen with a back icon and a phone sign-in option. The unionid handed in
 * by the launcher is kept and forwarded to MessageLoginActivity when phone sign-in is chosen, and
 * this screen then finishes.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class WeChatActivity extends BaseAutoLayoutActivity implements View.OnClickListener {
    private String mUnionId;
    private LinearLayout ll_wechat_phone_sign;

    @Override
    protected int setRootView() {
        return R.layout.activity_we_chat;
    }

    @Override
    protected boolean monitorNetChange() {
        return false;
    }

    @Override
    protected void initView() {
        mUnionId = getIntent().getStringExtra("unionid");
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("微信登录");
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        ll_wechat_phone_sign = (LinearLayout) findViewById(R.id.ll_wechat_phone_sign);
        ll_wechat_phone_sign.setOnClickListener(this);
        // The logo is decoded from a raw resource stream, which is closed in finally even if
        // decoding throws.
        InputStream logoStream = getResources().openRawResource(R.raw.bg_logo);
        try {
            ((ImageView)findViewById(R.id.iv_logo)).setImageBitmap(BitmapFactory.decodeStream(logoStream));
        } finally {
            Tools.closeCloseable(logoStream);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_icon_left:
                finish();
                break;
            case R.id.ll_wechat_phone_sign:
                //手机登录
                Intent intent = new Intent(new Intent(this, MessageLoginActivity.class));
                intent.putExtra("unionid", mUnionId);
                startActivity(intent);
                finish();
                break;
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }


}
