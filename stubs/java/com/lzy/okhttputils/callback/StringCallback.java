// Stands in for okhttputils' string callback: the body as text.
package com.lzy.okhttputils.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(Response response) throws IOException {
        return response.body().string();
    }
}
