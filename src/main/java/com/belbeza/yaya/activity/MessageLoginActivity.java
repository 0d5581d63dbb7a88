/*
 * Drives a phone-number login screen that sends an SMS code, checks it and stores the resulting
 * session data. Two text watchers keep the shared fields number and m_v_code current and switch
 * the code-request and login buttons on or off. A tap on any of the three actions is allowed only
 * while the agreement checkbox is ticked. Requesting a code starts a 60-second countdown that
 * locks the request button, and the code response can fill the code field itself. The login
 * response string picks one of three routes: a wrong-code retry, registration in
 * AddFamilyMemberActivity, or the main screen after caching the token.
 */
package com.belbeza.yaya.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.bean.Wechat_Get_State_Scope_Bean;
import com.belbeza.yaya.dataapi.ApiCallback;
import com.belbeza.yaya.dataapi.ApiRequest;
import com.belbeza.yaya.dataapi.ApiUtil;
import com.belbeza.yaya.dataapi.RequestNetUtils;
import com.belbeza.yaya.dataapi.beans.VerificationCodeBean;
import com.belbeza.yaya.h5.H5Activity;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.ParseUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.belbeza.yaya.utils.aes.AesEncipher;
import com.lzy.okhttputils.model.HttpParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

public class MessageLoginActivity extends BaseAutoLayoutActivity implements View.OnClickListener {

    private EditText phoneNumber;
    private EditText messageVerificationCode;
    private TextView getVerificationCode;
    private Button btnLogin;
    /**
     * Trimmed phone text, refreshed by the phone watcher on every edit; requestVCode and
     * requestLogin both send this value instead of re-reading the field.
     */
    private String number;
    private String m_v_code;
    private TextView wechatLogin;
    /**
     * Raw login response: a token, or one of the codes "-1" or "-2" handled in requestLogin.
     */
    private String token;
    private String mUnionId;
    private TextView tv_ser;

    @Override
    protected void initView() {
        findViewById(R.id.iv_title_icon_left).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("手机登录");
        findViewById(R.id.iv_title_icon_right).setVisibility(View.INVISIBLE);
        tv_ser = ((TextView) findViewById(R.id.tv_ser));
        // The HTML is turned into two inline links, and the LinkMovementMethod set on the next
        // line is what makes them respond to taps.
        tv_ser.setText(Html.fromHtml("我已阅读并同意<a href=\"http://portal.example/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.htm\">《用户服务协议》</a>和<a href=\"http://portal.example/APP%E9%9A%90%E7%A7%81%E5%A3%B0%E6%98%8E.htm\">《隐私声明》</a>"));
        tv_ser.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        // The raw logo stream is closed in finally, so it is released even when decoding throws.
        InputStream logoStream = getResources().openRawResource(R.raw.bg_logo);
        try {
            ivLogo.setImageBitmap(BitmapFactory.decodeStream(logoStream));
        } finally {
            Tools.closeCloseable(logoStream);
        }
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        phoneNumber.setInputType(3); // phone input
        messageVerificationCode = (EditText) findViewById(R.id.message_verification_code);
        messageVerificationCode.setInputType(2); // number input
        getVerificationCode = (TextView) findViewById(R.id.get_verification_code);
        btnLogin = (Button) findViewById(R.id.btn_login);
        wechatLogin = (TextView) findViewById(R.id.wechat_login);
        getVerificationCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        onChangedListener();
        // Resets the static cookie field shared with H5Activity to null whenever this screen is
        // built.
        H5Activity.mCookies = null;
        Tools.showSoftInputFromWindow(MessageLoginActivity.this, phoneNumber);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int setRootView() {
        return R.layout.activity_message_login;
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
    protected void onDestroy() {
        // Cancels the countdown so onTick and onFinish no longer update views after the activity
        // is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void onChangedListener() {
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "13800000000" has 11 characters, so it goes on to the format check;
                // "1380000" disables the request button instead.
                number = phoneNumber.getText().toString().trim();
                if (number.length() == 11) {
                    // A number passes if Tools.isMobileNO accepts it or if it begins with 888.
                    if (Tools.isMobileNO(number) || (number.startsWith("888"))) {
                        getVerificationCode.setEnabled(true);
                        getVerificationCode.setClickable(true);
                        phoneNumber.clearFocus();
                        // Focus moves to the code field as soon as a valid 11-character number is
                        // complete.
                        messageVerificationCode.setSelection(0);
                        messageVerificationCode.requestFocus();

                    } else {
                        // An 11-character number that fails both checks only gets a toast, and the
                        // request button keeps whatever state it already had.
                        ToastUtils.showToast("请输入正确的号码格式！");
                    }
                } else {
                    getVerificationCode.setEnabled(false);
                    getVerificationCode.setClickable(false);
                }
            }
        });
        messageVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the phone's length is checked here, not its format, and this watcher runs
                // only when the code field changes, so editing the phone does not refresh the
                // login button.
                int length = phoneNumber.getText().toString().trim().length();
                m_v_code = messageVerificationCode.getText().toString().trim();
                // Example: code "4" with an 11-character phone enables login, while an empty code
                // disables it whatever the phone holds.
                if (m_v_code.length() > 0 && length == 11) {
                    btnLogin.setEnabled(true);
                    btnLogin.setClickable(true);
                } else {
                    btnLogin.setEnabled(false);
                    btnLogin.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verification_code://获取验证码
                // The same agreement check guards all three actions; if it is unticked, only the
                // toast appears.
                if (((CheckBox) findViewById(R.id.chk_agreement)).isChecked()) {
                    // The countdown starts before the request is sent, so the button stays locked
                    // for 60 seconds even if the request fails.
                    timer.start();
                    requestVCode();
                } else {
                    ToastUtils.showToast("请阅读并同意《用户服务协议》和《隐私声明》");
                }
                break;
            case R.id.btn_login://登录
                if (((CheckBox) findViewById(R.id.chk_agreement)).isChecked()) {
                    // The typed code is cached, the request is sent, and then the button is
                    // disabled while the request is pending; onError enables it again.
                    CacheUtils.putString(this, "code", messageVerificationCode.getText().toString());
                    requestLogin();
                    btnLogin.setEnabled(false);
                } else {
                    ToastUtils.showToast("请阅读并同意《用户服务协议》和《隐私声明》");
                }
                break;
            case R.id.wechat_login://微信登陆
                if (((CheckBox) findViewById(R.id.chk_agreement)).isChecked()) {
                    ToastUtils.showToast("正在开启微信第三方登录...");
                    requestWechatLogin();
                } else {
                    ToastUtils.showToast("请阅读并同意《用户服务协议》和《隐私声明》");
                }

                break;
            case R.id.iv_title_icon_left:
                // Back from the title bar goes to WelcomeActivity and removes this screen from the
                // stack.
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
                break;
            case R.id.tv_ser:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
        }
    }

    private void requestWechatLogin() {
        // The request has no parameters; the server's reply supplies the scope and state that are
        // copied into the SendAuth request.
        RequestNetUtils.post("http://api.portal.example/tools/wechat/build", null, new RequestNetUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                Wechat_Get_State_Scope_Bean wechatBean = ParseUtils.parseJson_Wechat_Get_State_Scope_Bean(json);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = wechatBean.getScope();
                req.state = wechatBean.getState();
                // The request goes through the app-wide API object held in MyApp.api.
                MyApp.api.sendReq(req);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 请稍后重试! ");
            }
        });
    }

    private void requestLogin() {
        String code = messageVerificationCode.getText().toString();
        // The union id comes from the launching intent and is null when no such extra was passed;
        // it is also passed on to AddFamilyMemberActivity.
        mUnionId = getIntent().getStringExtra("unionid");
        HttpParams params = new HttpParams();
        params.put("phone", number);
        params.put("code", code);
        params.put("unionid", mUnionId);
        ApiUtil.requestApi(ApiRequest.SYS_SMS_CHECK, params, new ApiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result changes nothing on screen, and the login button stays disabled
                // from the tap.
                if (result != null) {
                    token = result;
                    // A wrong code clears the field, and that edit fires the code watcher, which
                    // keeps login disabled until a new code is typed.
                    if (token.equals("-2")) {
                        ToastUtils.showToast("验证码输入有误！");
                        messageVerificationCode.setText("");
                    } else if (token.equals("-1")) {
                        CacheUtils.putString("isTourists", "NO");
                        CacheUtils.putString("visitor", "0");
                        CacheUtils.putString("isUnionId", "YES");
                        CacheUtils.putString("phone_number", number);
                        messageVerificationCode.setText("");
                        Intent intent = new Intent(MessageLoginActivity.this, AddFamilyMemberActivity.class);
                        intent.putExtra("unionid", mUnionId);
                        startActivity(intent);
                        finish();
                    } else {
                        CacheUtils.putString("isTourists", "NO");
                        CacheUtils.putString("visitor", "0");
                        CacheUtils.putString("isUnionId", "YES");
                        CacheUtils.putString("token", token);
                        CacheUtils.putString("api_token", token);
                        CacheUtils.putString("phone_number", number);
                        startActivity(new Intent(MessageLoginActivity.this, MainActivity.class));
                        messageVerificationCode.setText("");
                        finish();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 登录失败! ");
                // Re-enables the login button that was disabled when the request was sent.
                btnLogin.setEnabled(true);
            }
        });
    }

    private void requestVCode() {
        // The encrypted value from AesEncipher is sent along with the phone as "verifycode".
        String verifycode = AesEncipher.getEncrypted();
        HttpParams params = new HttpParams();
        params.put("verifycode", verifycode);
        params.put("phone", number);
        ApiUtil.requestApi(ApiRequest.SYS_SEND_SMS_FOR_LOGIN, params, new ApiCallback<VerificationCodeBean>() {
            @Override
            public void onSuccess(VerificationCodeBean verificationBean) {
                // State 1 writes the returned info into the code field, and that edit fires the
                // code watcher, which can enable login at once.
                if (verificationBean.getState() == 1) {
                    messageVerificationCode.setText("" + verificationBean.getInfo());
                } else if (verificationBean.getState() == 4) {//验证码超出次数
                    ToastUtils.showToast("启禀圣上：今日奏折（短信验证）过多，请您明天再批~~~");
                } else if (verificationBean.getState() == 3) {//验证码错误
                    ToastUtils.showToast("您的验证码有误，请重新输入！");
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ToastUtils.showToast("网络连接不可用, 获取验证码失败! ");
            }
        });
    }

    /**
     * Runs for 60000 ms with a tick every 1000 ms; as a field initializer it exists before
     * initView runs.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Example: millisUntilFinished 59400 / 1000 is 59, shown inside the brackets; the
            // button is disabled again on every tick.
            getVerificationCode.setText("(" + millisUntilFinished / 1000 + ")秒后可重发");
            getVerificationCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // At the end the button is enabled and its label restored, whatever the phone field
            // holds at that point.
            getVerificationCode.setEnabled(true);
            getVerificationCode.setText("获取验证码");
        }
    };
}
