package com.belbeza.yaya;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

public class MyApp extends Application {
    private static final String WX_APP_ID = "WECHAT_APP_ID";
    private static final String AGREED = "agreed";

    private static MyApp instance;
    private static final Gson gson = new Gson();

    /** Set in onCreate, before anything can load Constant, which reads the API base from it. */
    public static AppConfig appConfig;
    public static IWXAPI api;

    public Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        appConfig = new AppConfig(this);
        if (isAgreed()) {
            initEnv();
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public Context getApplication() {
        return this;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Gson getGson() {
        return gson;
    }

    /** The privacy agreement, kept across starts: nothing is started until it is accepted. */
    public static void setAgreed() {
        instance.getSharedPreferences(AGREED, MODE_PRIVATE).edit().putBoolean(AGREED, true).commit();
    }

    public static boolean isAgreed() {
        return instance.getSharedPreferences(AGREED, MODE_PRIVATE).getBoolean(AGREED, false);
    }

    /** Starts what the screens rely on once the agreement is accepted. */
    public static void initEnv() {
        OkHttpUtils.init(instance);
        FileDownloader.setup(instance);
        // both SDKs report to the server that the settings name, not to their makers' hosts
        UMConfigure.setDomain(appConfig.getApiBaseUrl());
        UMConfigure.init(instance, "UMENG_APP_KEY", "yaya", UMConfigure.DEVICE_TYPE_PHONE, null);
        CrashReport.setServerUrl(appConfig.getApiBaseUrl() + "/crash");
        CrashReport.initCrashReport(instance, "BUGLY_APP_ID", false);
        api = WXAPIFactory.createWXAPI(instance, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }
}
