// Stands in for okhttputils' callback base: the body is converted off the main thread, results arrive on it.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {
    /** Runs on the network thread, for a successful response only. */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /** Transport failure, cancellation, a status outside 2xx, or an exception while converting. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }

    /** Runs after onResponse or onError. */
    public void onAfter(boolean isFromCache, T t, Call call, Response response, Exception e) {
    }
}
