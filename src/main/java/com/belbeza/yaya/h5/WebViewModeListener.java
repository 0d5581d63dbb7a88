/*
 * Hosts an io.dcloud web view inside a given root view. create() builds the listener and starts
 * the EntryProxy in WEBVIEW mode. The SDK then calls onCoreReady, which registers SDK features,
 * and onCoreInitEnd, which creates and configures the web view. A static core handle kept from the
 * first init lets later instances configure at once. State callbacks attach the page hidden, may
 * show a loading dialog, then reveal the page, or on failure swap the root view for the error
 * view; the cached token is set as a cookie first, and the back key walks history before
 * finishing.
 */
package com.belbeza.yaya.h5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.R;
import com.belbeza.yaya.fragment.LoadingDialogFragment;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.appUtils;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.internal.sdk.SDK;

public class WebViewModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
    /**
     * Null until onCoreInitEnd creates it, which is why the layout listener and the state callback
     * check it.
     */
    IWebview webview = null;
    EntryProxy entryProxy;
    ViewGroup mRootView = null;
    View errorView = null;
    Activity activity;
    String mWebAppId;
    /**
     * When true, the loading dialog is shown and dismissed, and the activity is finished if the
     * page view is missing.
     */
    boolean mWhere;
    String mUrl;
    /**
     * Lets the back key finish the activity once the web view has no history left.
     */
    boolean canFinish = false;
    /**
     * 加载中对话框
     */
    private LoadingDialogFragment mLoadingDialog;

    /**
     * url must be non-null, since it is read unconditionally below.
     */
    private WebViewModeListener(Activity activity, boolean where, ViewGroup rootView, String webAppId, String url, boolean
            canFinish) {
        this.activity = activity;
        this.mWebAppId = webAppId;
        this.mWhere = where;
        this.mUrl = url;

        if (TextUtils.isEmpty(mWebAppId)) {
            mWebAppId = this.mUrl.substring(this.mUrl.lastIndexOf("/") + 1).replace(".", "");
        }
        this.canFinish = canFinish;
        mRootView = rootView;
        rootView.setBackgroundColor(Color.WHITE);
        // Forwards every layout pass of the root view to the web view once it exists; passes
        // before creation are ignored.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (null != webview) {
                    webview.onRootViewGlobalLayout(mRootView);
                }
            }
        });
        if (this.mUrl.toLowerCase().startsWith(MyApp.appConfig.getZoneshareUrlPrefix().toLowerCase())) {
            mIsZoneUrl = true;
        }
    }

    /**
     * errorView and entryProxy are set before onCoreInitEnd can run. If an earlier instance
     * already stored the static core handle, onCoreInitEnd is called directly here; the executed
     * flag stops a later SDK callback from building a second web view.
     */
    public static WebViewModeListener create(Activity activity, boolean where, Bundle savedInstanceState, ViewGroup
            rootView, String webAppId, String url, boolean canFinish, View errorView) {
        WebViewModeListener h = new WebViewModeListener(activity, where, rootView, webAppId, url, canFinish);
        h.errorView = errorView;
        h.entryProxy = EntryProxy.init(activity, h);
        h.entryProxy.onCreate(activity, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
        if (mCoreHandler != null) {
            h.onCoreInitEnd(mCoreHandler);
        }
        return h;
    }

    public EntryProxy getEntryProxy() {
        return entryProxy;
    }

    public IWebview getWebView() {
        return this.webview;
    }

    /**
     * Shared by all instances; set by the first onCoreInitEnd and never cleared in this code.
     */
    private static ICore mCoreHandler = null;
    /**
     * Per instance, so each listener builds its web view only once.
     */
    private boolean executed = false;
    private boolean mIsZoneUrl = false;// 是否是社区url

    /**
     * Does nothing when url or the cached token is empty; getString returns "" for a missing key.
     */
    private void initTokenCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String token = CacheUtils.getString("token");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        CookieManager mCookieManager = CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Example: token "a;b" becomes the cookie "app_token=a%3Bb;path=/".
        String text = "app_token=" + Uri.encode(token) + ";path=/";//此处需要对Cookie值进行Encode，否则若token中有分号;的话就会认为cookie结束了，导致cookie集合中token被截断
        mCookieManager.setCookie(url, text);
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        if (executed) {
            return;
        }
        executed = true;
        // Process-wide logging and cookie acceptance are switched on only by the first instance.
        if (mCoreHandler == null) {
            mCoreHandler = coreHandler;
            Logger.setOpen(true);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        // Runs before createWebview, so the cookie is in place before the page is requested.
        initTokenCookie(mUrl);

        webview = SDK.createWebview(activity, mUrl, mWebAppId, new IWebviewStateListener() {

            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch (pType) {
                    // The page view is attached hidden to the root view; it becomes visible only
                    // in the branch for code 1.
                    case -1:
                        ((IWebview) pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                        SDK.attach(mRootView, (IWebview) pArgs);
                        return false;
                    // The cast to FragmentActivity below requires the activity to be one; the
                    // dialog is shown only while the activity is alive and it is not already
                    // added.
                    case 0:
                        if (mWhere) {
                            if (null == mLoadingDialog) {
                                mLoadingDialog = LoadingDialogFragment.getInstance(R.string.activity_hospital_loading_data);
                            }
                            if (!mLoadingDialog.isAdded()
                                    && activity != null && !activity.isFinishing() && !activity.isDestroyed())
                                mLoadingDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                        }
                        break;
                    // Dismisses the dialog and reveals the page view. If the web view or its main
                    // view is missing and mWhere is set, the activity is finished instead.
                    case 1:
                        if (mWhere && mLoadingDialog != null && mLoadingDialog.isAdded()) {
                            mLoadingDialog.dismiss();
                        }
                        if (webview != null && webview.obtainFrameView().obtainMainView() != null) {
                            webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                        } else if (activity != null && mWhere) {
                            activity.finish();
                        }
                        break;
                    // Dismisses the dialog and, when an error view was given, hides the root view
                    // and shows the error view in its place.
                    case 5:
                        if (mWhere && mLoadingDialog != null && mLoadingDialog.isAdded()) {
                            mLoadingDialog.dismiss();
                        }
                        if (errorView != null) {
                            mRootView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }

                        break;
                }
                // Code -1 returns false; every other code reaches this null.
                return null;
            }
        });
        webview.setWebViewCacheMode("noCache");
        WebView mWebview = webview.obtainWebview();
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        }

        // Appends " yyband/" and the app's version name to the default user agent.
        mWebview.getSettings().setUserAgentString(mWebview.getSettings().getUserAgentString() + " yyband/" +
                appUtils.getVersionName(MyApp.getInstance().getApplication()));
        mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handles only the key release of Back, so the press event is not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                        return true;
                    } else if (canFinish) {
                        activity.finish();
                        return true;
                    } else {
                        // Returning false leaves Back to the activity's default handling.
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Failures are printed and swallowed rather than thrown.
     */
    @Override
    public void onCoreReady(ICore iCore) {
        try {
            SDK.initSDK(iCore);
            SDK.requestAllFeature();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseSplash() {

    }


    /**
     * Returns false on stop.
     */
    @Override
    public boolean onCoreStop() {
        return false;
    }

    /**
     * Returning null supplies no custom splash view.
     */
    @Override
    public Object onCreateSplash(Context context) {
        return null;
    }


}
