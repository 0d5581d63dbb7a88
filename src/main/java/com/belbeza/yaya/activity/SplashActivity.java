/*
 * Launch screen that fades in a splash image over one second. When the fade ends, an agreed user
 * goes straight on. Otherwise the bundled agreement page is shown with OK and No buttons: OK
 * records agreement and continues, and No closes the app screen. Continuing initializes the app
 * environment, then routes by cached login state to welcome, add-family-member or the main screen.
 * Link data or a push extra from the launching intent is passed to the main screen.
 */
package com.belbeza.yaya.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.utils.CacheUtils;

public class SplashActivity extends Activity {

    private ImageView mRootImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置全屏
        setContentView(R.layout.activity_splash);

        mRootImage = (ImageView) findViewById(R.id.rl_rootview);
        // The stream is closed automatically; an IOException from opening or closing is ignored
        // and the image stays blank.
        try (InputStream in = getResources().openRawResource(R.raw.splash)) {
            mRootImage.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException ignored) {
        }

        // 渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.f, 1.f);
        aa.setDuration(1000);
        // Keeps the image at full opacity after the fade instead of snapping back to transparent.
        aa.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(aa);
        mRootImage.startAnimation(set);
        // startAnimation only schedules the animation, so a listener attached right after it still
        // receives the end callback.
        set.setAnimationListener(new MyAnimationListener());

        findViewById(R.id.btnOk).setOnClickListener((v)->agreed());
        findViewById(R.id.btnNo).setOnClickListener((v)->finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void agreed() {
        // Agreement is recorded before the environment is initialized.
        MyApp.setAgreed();
        MyApp.initEnv();
        // An empty token sends the user to welcome. SettingActivity's logout writes exactly this
        // empty value.
        if (CacheUtils.getString(this, "token").equals("")) {//判断有没有token
            startActivity(new Intent(this, WelcomeActivity.class));
        } else if (-100 == CacheUtils.getInt("fid")) {
            Intent intent = new Intent(this, AddFamilyMemberActivity.class);
            intent.putExtra("unionid", CacheUtils.getString("unionid"));
            intent.putExtra("isUnionId", "");
            startActivity(intent);
        } else {
            // 直接进主页面
            Intent intent = new Intent(this, MainActivity.class);
            // A browser launch passes its full data URI string on to the main screen.
            if (getIntent().getData() != null) {//从浏览器激活app携带等参数
                intent.putExtra("open_app_from_brower", getIntent().getDataString());
            }
            String extraMsg = getIntent().getStringExtra("jpush_extra");
            if (!TextUtils.isEmpty(extraMsg)) {//从推送启动
                intent.putExtra("jpush_extra", extraMsg);
            }
            startActivity(intent); //如果用户点过则自动登录,跳到首页

        }
        // Runs on every branch, so the splash is never left on the back stack.
        finish();
    }

    class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // On a first run the agreement page loads from the app's assets. File access is
            // enabled so the WebView can open this file URL.
            if (!MyApp.isAgreed()) {
                WebView webView = findViewById(R.id.txtAgreement);
                webView.getSettings().setAllowFileAccess(true);
                webView.loadUrl("file:///android_asset/apps/agreement.html");
                findViewById(R.id.agContainer).setVisibility(View.VISIBLE);
            } else {
                // Already agreed: the environment is initialized and routing happens as soon as
                // the fade ends, with no buttons shown.
                agreed();
            }
        }
    }

}
