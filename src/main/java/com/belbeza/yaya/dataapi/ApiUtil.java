/*
 * Sends an ApiRequest with the cached token added, unwraps the JSON envelope of code, data and
 * msg, and passes the parsed data or an error to an ApiCallback through OkHttpUtils'
 * StringCallback.
 */
package com.belbeza.yaya.dataapi;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.belbeza.yaya.MyApp;
import com.belbeza.yaya.utils.CacheUtils;
import com.belbeza.yaya.utils.Constant;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ApiUtil {
    public static String getApiBase() {
        return Constant.baseUrl;
    }

    public static String getApiToken() {
        return CacheUtils.getString("token");
    }

    /**
     * Error codes passed to onError: the server's code when it is not "200" or when data parses to
     * null, -1 when the body parses to null, -2 on any exception while parsing, and -3 when the
     * request itself fails.
     */
    public static <T> void requestApi(final ApiRequest<T> apiRequest, HttpParams params, final ApiCallback<T> callback) {
        if (params == null) {
            params = new HttpParams();
        }
        // The token is added on every call, after any caller-supplied params, and the request then
        // goes out as GET or POST according to apiRequest.isGet().
        params.put("token", getApiToken());
        (apiRequest.isGet()?OkHttpUtils.get(getApiBase() + apiRequest.getUrl()):OkHttpUtils.post(getApiBase() + apiRequest.getUrl()))
                .params(params).execute(new StringCallback() {
            @Override
            public void onResponse(boolean b, String s, Request request, Response response) {
                try {
                    // An empty body produces no callback at all.
                    if (!TextUtils.isEmpty(s)) {
                        DataBase dataBase = MyApp.getGson().fromJson(s, DataBase.class);
                        if (dataBase != null) {
                            // For example, {"code":"200","data":5} with BRUSH_ADD_POINT calls
                            // onSuccess(5), while {"code":"500","msg":"x"} calls
                            // onError("500","x").
                            if ("200".equals(dataBase.code)) {
                                if (callback != null && apiRequest.getClazz() != null) {
                                    T d = MyApp.getGson().fromJson(dataBase.data, apiRequest.getClazz());
                                    // A JSON null or missing data element parses to null, so a 200
                                    // reply without data still ends in onError.
                                    if (d != null) {
                                        callback.onSuccess(d);
                                    } else {
                                        callback.onError(dataBase.code, dataBase.msg);
                                    }
                                }
                            } else {
                                callback.onError(dataBase.code, dataBase.msg);
                            }
                        } else {
                            callback.onError("-1", "response text error, s=" + s);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError("-2", "response fail, \nexception=" + e + "\ns=" + s);
                }
            }

            @Override
            public void onError(boolean b, Call call, Response response, Exception e) {
                super.onError(b, call, response, e);
                callback.onError("-3", "request fail, exception=" + e);
            }
        });
    }

    static class DataBase {
        public String code;
        /**
         * Kept as a JsonElement so it can be parsed a second time into the request's own class.
         */
        public JsonElement data;
        public String msg;
    }
}
