/*
 * Hosts a web page inside an embedded runtime that is driven through EntryProxy. The page URL
 * comes from the launch intent, a deep-link query or a remembered previous URL. Before the WebView
 * is built, an empty URL or one under the zoneshare prefix needs login cookies: cached static
 * cookies are reused, or else a login request is posted and the cookies in the HTTP client's store
 * are copied into the WebView CookieManager. mEntryProxy is set only in initView, so every
 * lifecycle forward below does nothing until that succeeds. Results from image picking, smile
 * editing and video recording are routed on to other screens.
 */
package com.belbeza.yaya.h5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.activity.EditSmileActivity;
import com.belbeza.yaya.activity.MainActivity;
import com.belbeza.yaya.activity.VedioActivity;
import com.belbeza.yaya.utils.BitmapUtils;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.ToastUtils;
import com.belbeza.yaya.utils.Tools;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.bugly.crashreport.CrashReport;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * @description h5Activity
 */
public class H5Activity extends FragmentActivity {
    /**
     * Wraps the created WebView. It stays null until initView succeeds, which is why reLoadData
     * and onKeyDown check it.
     */
    private WebViewModeListener webViewModeListener;
    private FrameLayout webRootView;
    /**
     * Page to load; may be null or empty. initZoneshareCookie treats that like a zoneshare page,
     * and initCoolies treats it as nothing to set.
     */
    private String mUrl;
    /**
     * Shown in place of webRootView when the login request fails; tapping it retries.
     */
    private View errorView;
    //cookies
    public static List<Cookie> mCookies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决键盘将ui挤上来的问题
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams
                .SOFT_INPUT_STATE_HIDDEN);
        // Setting the status bar colour needs API 21 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#1cc2b4"));
        }
        setContentView(R.layout.activity_h5);
        getWindow().setBackgroundDrawable(null); //移除背景
        // Clears the stored selected member id and H5Plugin's selected name, so the page opens
        // with no member selected.
        CacheUtils.putString("pk_selected_member_id", "");
        H5Plugin.mSelectedChangeMemberName = null; //切换影宝清空
        webRootView = findViewById(R.id.webRootView);
        errorView = findViewById(R.id.errorView);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retry restores the web view. If the runtime was never created (login failed or initView
        // threw), the whole cookie-and-create path runs again; otherwise the existing page just
        // reloads.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webRootView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                if (mEntryProxy == null) {
                    initZoneshareCookie();
                } else {
                    webViewModeListener.getWebView().reload();
                }
            }
        });
        // Read first, then possibly overridden by the two branches below; the last one that
        // applies wins.
        mUrl = getIntent().getStringExtra("url"); //5+入参
        if (getIntent() != null) {
            String openAppFromBrower = getIntent().getStringExtra("open_app_from_brower");
            if (!TextUtils.isEmpty(openAppFromBrower)) {
                String parameter = openAppFromBrower.substring(openAppFromBrower.indexOf("?") + 1);
                mUrl = "file:///android_asset/apps/belbeza/www/pkdetail.html?mypk=mypk&" + parameter;
            }
        }
        //判断如果有purl(上一个h5的url)坐下记录
        if ("1".equals(getIntent().getStringExtra("isFromeH5"))) {
            String gotopkrank = getIntent().getStringExtra("gotopkrank");
            SharedPreferences sharedPreferences = getSharedPreferences("previous_url", Context.MODE_PRIVATE);
            String previousUrl = sharedPreferences.getString("PREVIOUS_URL", "");
            // An empty saved URL keeps mUrl. Otherwise the URL saved by onPause replaces it, with
            // rankflag and token joined by '&' or '?' depending on whether it already has a query.
            // For example, "p.html" becomes "p.html?rankflag=1&token=...".
            if (!TextUtils.isEmpty(previousUrl)) {
                mUrl = null;
                if (previousUrl.contains("?")) {
                    mUrl = previousUrl + "&rankflag=" + gotopkrank + "&token=" + CacheUtils.getString("token");
                } else {
                    mUrl = previousUrl + "?rankflag=" + gotopkrank + "&token=" + CacheUtils.getString("token");
                }
            }
        }
        // Ends in initView, either immediately or after the login response arrives.
        initZoneshareCookie();
    }

    /**
     * 初始化WebView
     */
    private void initView() {
        try {
            // create builds the web view into webRootView and is given errorView. A
            // NullPointerException is reported to the crash reporter, the user is told to reopen
            // the page, and the activity closes.
            webViewModeListener = WebViewModeListener.create(this, true, null, webRootView, Tools
                    .getStringFromCalendar(), mUrl, true, errorView);
            mEntryProxy = webViewModeListener.getEntryProxy();
        } catch (NullPointerException e) {
            CrashReport.postCatchedException(e);
            ToastUtils.showToast("页面打开出错了，请重新打开");
            finish();
        }
    }

    /**
     * 判断是否存在影视屋，是/否去登陆,并配置cookies
     */
    private void initZoneshareCookie() {
        // An empty URL, or one starting with the zoneshare prefix (compared case-insensitively),
        // needs login cookies. Any other URL goes straight to initView.
        if (TextUtils.isEmpty(mUrl) || mUrl.toLowerCase().startsWith(MyApp.appConfig.getZoneshareUrlPrefix()
                .toLowerCase())) {
            // Cookies from an earlier login live in the static list, so later instances skip the
            // request.
            if (mCookies != null && mCookies.size() > 0) {
                initCoolies();
                initView();
                return;
            }
            String phoneNumber = CacheUtils.getString("phone_number");
            Map<String, String> params = new LinkedHashMap<>();
            params.put("TelNumber", phoneNumber);
            params.put("Password", phoneNumber);
            JSONObject result = new JSONObject(params);
            // Tagged with this activity so onDestroy can cancel it. Caching is off and the connect
            // timeout is 3000 ms.
            OkHttpUtils.post(MyApp.appConfig.getZoneshareUrlPrefix() + "me/Customer/Customer/Login").tag(this)
                    .cacheMode(CacheMode.NO_CACHE).connTimeOut(3000).postJson(result.toString()).execute
                    (new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, Response response) {
                            // The callback can arrive after the activity is gone, and building a
                            // web view then would touch a destroyed window.
                            if (isDestroyed()) {
                                return;
                            }
                            // The response body is ignored; cookies come from the client's cookie
                            // store. The static list is replaced only when that store is
                            // non-empty, and initView runs either way.
                            List<Cookie> cookies = OkHttpUtils.getInstance().getCookieJar().getCookieStore()
                                    .getAllCookie();
                            if (cookies != null && cookies.size() > 0) {
                                H5Activity.mCookies = cookies;
                            }
                            initCoolies();
                            initView();
                        }

                        @Override
                        public void onError(boolean isFromCache, Call call, Response response, Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // The web view is not created here, so mEntryProxy stays null and
                            // tapping the error view repeats the login.
                            errorView.setVisibility(View.VISIBLE);
                            webRootView.setVisibility(View.GONE);
                        }
                    });
        } else {
            initView();
        }
    }


    /**
     * 配置cookies
     */
    private void initCoolies() {
        // Nothing is copied for an empty URL, even though initZoneshareCookie accepts one.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (mCookies != null && mCookies.size() > 0) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Cookie c : H5Activity.mCookies) {
                // Each OkHttp cookie is rebuilt as a string such as "sid=abc; domain=d; path=/"
                // and set against the zoneshare prefix URL.
                String cookie = c.name() + "=" + c.value() + "; domain=" + c.domain() + "; path=" +
                        c.path();
                cookieManager.setCookie(MyApp.appConfig.getZoneshareUrlPrefix(), cookie);
            }
        }
    }

    /**
     * Bridge to the embedded runtime; set only in initView.
     */
    private EntryProxy mEntryProxy;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu before the runtime exists.
        if (mEntryProxy == null) {
            return false;
        }
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEntryProxy == null) {
            return;
        }
        // Only once the runtime exists does pausing save mUrl as PREVIOUS_URL, which a later
        // instance opened with isFromeH5 "1" loads. commit writes synchronously.
        mEntryProxy.onPause(this);
        //记录上一个页面的url
        SharedPreferences url = getSharedPreferences("previous_url", Context.MODE_PRIVATE);
        url.edit().putString("PREVIOUS_URL", mUrl).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEntryProxy == null) {
            return;
        }
        mEntryProxy.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mEntryProxy == null) {
            return;
        }
        // Intents whose flags equal exactly 0x10600000 are not forwarded; any other flag value is.
        if (intent.getFlags() != 0x10600000) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the login request before the runtime check, so it is cancelled even when no web
        // view was built.
        OkHttpUtils.getInstance().cancelTag(this);
        if (mEntryProxy == null) {
            return;
        }
        mEntryProxy.destroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mEntryProxy == null) {
            return;
        }
        try {
            // The orientation is read from the current resources and passed to the runtime before
            // the framework handles the change. Any exception is only printed.
            int orient = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orient);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEntryProxy == null) {
            return;
        }
        // The runtime sees every result first. Successful results with codes 1003, 105 and 104 are
        // then handled here.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
        // 拍照后的数据回调
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A picked or captured image. A content URI is resolved to a file path, or else
                // the path comes from an extra; it is then sent for cropping, which returns as
                // 105.
                case 1003:
                    if (data == null) {
                        return;
                    }
                    String cropFilePath;
                    if (data.getData() != null) {
                        cropFilePath = BitmapUtils.getRealFilePath(H5Activity.this, data.getData());
                    } else {
                        cropFilePath = data.getStringExtra("take_camera_photo_crop_paht");
                    }
                    startPhotoZoom(cropFilePath);
                    break;
                // Smile editing finished: returns to MainActivity with open_main 2, clearing any
                // activities above it.
                case 105: // 编辑笑脸
                    // 打开首页
                    Intent intent = new Intent(H5Activity.this, MainActivity.class);
                    intent.putExtra("open_main", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 104: //录制视频后h5返回
                    // After 250 ms, opens VedioActivity with the recorded video's details.
                    // isFromeH5 "1" and gotopkrank mirror the extras that onCreate reads. This
                    // activity finishes only when isOpenVedioH5 is "1".
                    webRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(H5Activity.this, VedioActivity.class);
                            intent.putExtra("vedioUrl", data.getStringExtra("vedioUrl")); //上次录制的视频地址
                            intent.putExtra("pictureId", data.getStringExtra("pictureId")); //表情id
                            intent.putExtra("fdid_game", CacheUtils.getString(H5Activity.this, "fdid_game") + "");
                            intent.putExtra("fdid_birthday", CacheUtils.getString(H5Activity.this, "fdid_birthday") + "");
                            intent.putExtra("data_bean", data.getStringExtra("data_bean"));
                            intent.putExtra("isOpenVedioH5", data.getStringExtra("isOpenVedioH5")); //是否需要跳转到挑战排行版,0,1
                            intent.putExtra("isFromeH5", "1"); //是否已h5跳转过来，0,1
                            String gotoPkRank = data.getStringExtra("isOpenVedioH5");//飞往h5的排行版还是跳往原生的排行版
                            intent.putExtra("gotopkrank", gotoPkRank);
                            startActivity(intent);
                            if ("1".equals(gotoPkRank)) {
                                finish();
                            }
                        }
                    }, 250);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The editor's result comes back to onActivityResult as request code 105.
     */
    public void startPhotoZoom(String filePath) {
        Intent intent = new Intent(H5Activity.this, EditSmileActivity.class);
        intent.putExtra("uriPath", filePath);
        startActivityForResult(intent, 105);
    }

    /**
     * 重新加载当前页面
     */
    public void reLoadData() {
        // Does nothing until initView has created the web view.
        if (webViewModeListener != null) {
            webViewModeListener.getWebView().reload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on a page launched with extra_state exitChallengeBackToMain goes to
            // MainActivity with open_main 0 and consumes the key. Otherwise the page reloads and
            // the key still passes to the default handling.
            if ("exitChallengeBackToMain".equals(getIntent().getStringExtra("extra_state"))) {
                Intent intent = new Intent(H5Activity.this, MainActivity.class);
                intent.putExtra("open_main", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } else if (webViewModeListener != null) {
                webViewModeListener.getWebView().reload();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
