// Stands in for okhttputils' request builder: url, params, tag and cache settings, sent on the shared OkHttp client.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The DEFAULT cache mode keeps responses in a static in-memory map that all requests share, so the
 * cache is gone when the process ends. The library keeps its cache in a database that survives
 * restarts.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long connTimeOut;

    BaseRequest(String url) {
        this.url = url;
    }

    /** The method, url and body; execute adds the tag and the cache headers. */
    abstract Request.Builder builder();

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R connTimeOut(long millis) {
        connTimeOut = millis;
        return self();
    }

    public R params(HttpParams params) {
        this.params.urlParams.putAll(params.urlParams);
        this.params.fileParams.putAll(params.fileParams);
        return self();
    }

    public R params(String key, String value) {
        params.put(key, value);
        return self();
    }

    /** Sends the request; a null callback sends it and ignores the answer. */
    public <T> void execute(final AbsCallback<T> callback) {
        final String key = cacheKey != null ? cacheKey : url;
        final Cached cached = cacheMode == CacheMode.DEFAULT ? CACHE.get(key) : null;
        Request.Builder request = builder().tag(tag);
        if (cached != null) {
            String etag = cached.response.header("ETag");
            String lastModified = cached.response.header("Last-Modified");
            if (etag != null) {
                request.header("If-None-Match", etag);
            }
            if (lastModified != null) {
                request.header("If-Modified-Since", lastModified);
            }
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, null, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean fromCache = cached != null && response.code() == 304;
                try {
                    if (fromCache) {
                        response.close();
                        response = cached.withBody();
                    } else if (cacheMode == CacheMode.DEFAULT && response.isSuccessful()
                            && (response.header("ETag") != null || response.header("Last-Modified") != null)) {
                        Cached fresh = new Cached(response);
                        CACHE.put(key, fresh);
                        response = fresh.withBody();
                    }
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    T data = callback == null ? null : callback.convertResponse(response);
                    deliver(callback, fromCache, data, call, response, null);
                } catch (Exception e) {
                    deliver(callback, fromCache, null, call, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** A response kept with its body, which a 304 answer gets back. */
    private static final class Cached {
        final Response response;
        final byte[] body;

        Cached(Response response) throws IOException {
            this.response = response;
            body = response.body().bytes();
        }

        Response withBody() {
            return response.newBuilder().body(ResponseBody.create(response.body().contentType(), body)).build();
        }
    }

    private static <T> void deliver(AbsCallback<T> callback, boolean fromCache, T data, Call call, Response response,
                                    Exception e) {
        if (callback == null) {
            return;
        }
        OkHttpUtils.getInstance().getDelivery().post(() -> {
            if (e == null) {
                callback.onResponse(fromCache, data, call.request(), response);
            } else {
                callback.onError(fromCache, call, response, e);
            }
            callback.onAfter(fromCache, data, call, response, e);
        });
    }
}
