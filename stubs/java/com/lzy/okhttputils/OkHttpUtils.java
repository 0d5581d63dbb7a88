// Stands in for the okhttputils library: one OkHttp client with an in-memory cookie jar, results on the main thread.
package com.lzy.okhttputils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.cookie.CookieJarImpl;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static Application context;
    private static OkHttpUtils instance;

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final CookieJarImpl cookieJar = new CookieJarImpl();
    private volatile OkHttpClient client = new OkHttpClient.Builder().cookieJar(cookieJar).build();

    public static void init(Application app) {
        context = app;
    }

    /**
     * Null until init has run, unlike the library, which throws IllegalStateException when asked
     * before init.
     */
    public static Context getContext() {
        return context;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public CookieJarImpl getCookieJar() {
        return cookieJar;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** The main-thread handler every callback runs on. */
    public Handler getDelivery() {
        return delivery;
    }

    public void setConnectTimeout(int millis) {
        client = client.newBuilder().connectTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setReadTimeOut(int millis) {
        client = client.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setWriteTimeOut(int millis) {
        client = client.newBuilder().writeTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    /** Cancels the queued and running calls sent with this tag; their callbacks get onError. */
    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
