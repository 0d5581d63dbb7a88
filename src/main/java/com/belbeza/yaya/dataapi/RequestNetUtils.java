package com.belbeza.yaya.dataapi;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP for addresses outside the app's API: no token and no envelope, the body is handed over
 * as it is.
 */
public class RequestNetUtils {

    public interface HttpCallback {
        void onSuccess(String body);

        /**
         * code is the HTTP status, or -1 when no response came back.
         */
        void onError(int code, String msg);
    }

    public static void post(String url, HttpParams params, final HttpCallback callback) {
        OkHttpUtils.post(url).params(params == null ? new HttpParams() : params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean b, String s, Request request, Response response) {
                callback.onSuccess(s);
            }

            @Override
            public void onError(boolean b, Call call, Response response, Exception e) {
                super.onError(b, call, response, e);
                callback.onError(response == null ? -1 : response.code(), String.valueOf(e));
            }
        });
    }
}
