/*
 * Entry screen before login: a swipeable five-image guide with a dot indicator, plus buttons for
 * phone login, guest login and WeChat login, the last hidden in initView. Guest login calls the
 * DEMO_LOGIN API. WeChat login authorizes through ShareSDK, whose onComplete callback passes the
 * unionid to the LOGON_BY_UNION_ID API. Each successful path stores session values through
 * CacheUtils, starts the next screen and leaves through toFinish.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.belbeza.yaya.R;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.beans.WeChatLogonBean;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.view.CircleIndicator;
import com.lzy.okhttputils.model.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener, PlatformActionListener {

    private CircleIndicator circleIndicator;
    private ViewPager wel_viewpager;
    private TextView tv_wel_phone, tv_wel_wechat, tv_wel_tourists;
    private String mUnionId;
    /**
     * Created on the first WeChat server call and reused for later ones.
     */
    private LoadingDialogFragment mWeChatLoadingDialog;
    // 引导图片
    private int[] mSrcImage = {R.raw.item_02, R.raw.item_01, R.raw.item_03, R.raw.item_04,
            R.raw.item_05};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setBackgroundDrawable(null);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    public void initView() {
        wel_viewpager = (ViewPager) findViewById(R.id.wel_viewpager);
        tv_wel_phone = (TextView) findViewById(R.id.tv_wel_phone);
        tv_wel_wechat = (TextView) findViewById(R.id.tv_wel_wechat);
        //微信登录隐藏
        tv_wel_wechat.setVisibility(View.GONE);
        tv_wel_tourists = (TextView) findViewById(R.id.tv_wel_tourists);
        tv_wel_phone.setOnClickListener(this);
        tv_wel_wechat.setOnClickListener(this);
        tv_wel_tourists.setOnClickListener(this);
        circleIndicator = (CircleIndicator) findViewById(R.id.cricle_indicator);
        circleIndicator.setIndicatorMode(CircleIndicator.Mode.SOLO);
        circleIndicator.setIndicatorLayoutGravity(CircleIndicator.Gravity.CENTER);
    }

    public void initData() {
        wel_viewpager.setAdapter(new MyAdapter());
        circleIndicator.setViewPager(wel_viewpager);
        // 从图片数量的整数倍处开始，可向左滑动，取余后默认显示第一项
        int currentItem = mSrcImage.length * 8;
        wel_viewpager.setCurrentItem(currentItem);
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

    // 手机登录，微信登录，游客身份登录
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_wel_phone:
                //手机登录
                Intent intent = new Intent(this, MessageLoginActivity.class);
                // An empty unionid is passed here, whereas WeChatActivity forwards the one
                // obtained from WeChat.
                intent.putExtra("unionid", "");
                startActivity(intent);
                toFinish();
                break;
            case R.id.tv_wel_wechat:
                //微信登录
                Toast.makeText(this, "微信登录中...", Toast.LENGTH_LONG).show();
                weChatLogin();
                break;
            case R.id.tv_wel_tourists:
                //游客身份登录
                touristsDemoLogin();
                break;
        }
    }


    /**
     * 请求游客身份登录接口
     */
    private void touristsDemoLogin() {
        // Only a non-empty result counts as success: it is stored as "token" with the guest flags
        // set, and MainActivity opens. An empty result leaves the user here with no message, while
        // an error shows a toast.
        ApiCallback callback = new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    CacheUtils.putString("isTourists", "YES");
                    CacheUtils.putString("visitor", "1");
                    CacheUtils.putString("token", result);
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    toFinish();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("游客身份登录失败，请切换登录方式");
            }
        };
        ApiUtil.requestApi(ApiRequest.DEMO_LOGIN, null, callback);
    }

    // 微信登录
    private void weChatLogin() {
        // Any existing WeChat authorization is removed first, so showUser always runs a fresh
        // authorization. The outcome arrives in onComplete, onError or onCancel.
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.setPlatformActionListener(this);
        if (wechat.isAuthValid()) {
            wechat.removeAccount();
        }
        wechat.showUser(null);
    }

    /**
     * 微信登录
     */
    private void weChatDemo(final String unionid) {
        // The work is posted to the main looper, so the dialog and activity starts happen on the
        // main thread whichever thread delivers onComplete. Nothing is shown or sent once the
        // activity is finishing or destroyed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mWeChatLoadingDialog == null) {
                    mWeChatLoadingDialog = LoadingDialogFragment.getInstance(R.string.wechat_loading);
                }
                if (!isFinishing() && !isDestroyed()) {
                    mWeChatLoadingDialog.show(getSupportFragmentManager(), "");
                    HttpParams param = new HttpParams();
                    param.put("unionid", unionid);
                    ApiUtil.requestApi(ApiRequest.LOGON_BY_UNION_ID, param, new ApiCallback<WeChatLogonBean>() {
                        @Override
                        public void onSuccess(WeChatLogonBean result) {
                            mWeChatLoadingDialog.dismiss();
                            int status = result.getStatus();
                            String api_token = result.getToken();
                            String phone = result.getPhone();

                            // Status -1 opens WeChatActivity. Status 0 stores a partial session
                            // (fid -100, isUnionId NO) and opens AddFamilyMemberActivity. Status 1
                            // stores the full session, including api_token, and opens
                            // MainActivity. Any other status only dismisses the dialog.
                            switch (status) {
                                case -1://需要联合手机号码
                                    //跳转到联合手机号码界面
                                    Intent intent = new Intent(WelcomeActivity.this, WeChatActivity.class);
                                    intent.putExtra("unionid", mUnionId);
                                    startActivity(intent);
                                    toFinish();
                                    break;

                                case 0://需要填寫學生姓名班級等，進行注冊
                                    //跳转到个人信息填写界面
                                    CacheUtils.putString("isTourists", "NO");
                                    CacheUtils.putString("visitor", "0");
                                    CacheUtils.putString("isUnionId", "NO");
                                    CacheUtils.putInteger("fid", -100);
                                    CacheUtils.putString("token", api_token);
                                    CacheUtils.putString("phone_number", phone);
                                    Intent intent1 = new Intent(WelcomeActivity.this, AddFamilyMemberActivity.class);
                                    intent1.putExtra("unionid", mUnionId);
                                    startActivity(intent1);
                                    toFinish();
                                    break;

                                case 1://微信登录成功！缓存授权信息。
                                    CacheUtils.putString("isTourists", "NO");
                                    CacheUtils.putString("visitor", "0");
                                    CacheUtils.putString("isUnionId", "YES");
                                    CacheUtils.putString("token", api_token);
                                    CacheUtils.putString("api_token", api_token);
                                    CacheUtils.putString("phone_number", phone);
                                    //跳转到主界面
                                    Intent intent2 = new Intent(WelcomeActivity.this, MainActivity.class);
                                    startActivity(intent2);
                                    toFinish();
                                    break;
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            //请求错误
                            mWeChatLoadingDialog.dismiss();
                            ToastUtils.showToast("微信登录失败");
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The unionid is read from ShareSDK's stored platform data and kept in mUnionId, which the
        // status branches later place in their intents.
        mUnionId = platform.getDb().get("unionid");
        //请求微信登录接口
        weChatDemo(mUnionId);
    }

    /**
     * Authorization errors and cancellation are ignored, so the screen stays as it was with no
     * message.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Every navigation away from this screen goes through here: a garbage-collection hint, then
     * finish.
     */
    public void toFinish() {
        System.gc();
        finish();
    }


    /**
     * The pager appears endless: getCount reports Integer.MAX_VALUE, and each position maps to an
     * image by taking the position modulo the real count. For example, position 43 gives 43 % 5 =
     * 3, which is mSrcImage[3].
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A fresh bitmap is decoded for every instantiated page, and destroyItem removes that
            // view when the pager drops it.
            InputStream is = getResources().openRawResource(mSrcImage[(position % getRealCount())]);
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(is));
            } finally {
                Tools.closeCloseable(is);
            }
            container.addView(imageView);
            return imageView;
        }

        public int getRealCount() {
            return mSrcImage.length;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its ImageView itself, so an identity check is enough to match
            // them.
            return arg0 == arg1;
        }

    }

}
