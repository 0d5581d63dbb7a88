// Stands in for okhttputils' GET request: the params go into the url's query, after any query it already has.
package com.lzy.okhttputils.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder builder() {
        // OkHttp sends a '|' in the query as is (the main screen's version check has two), which
        // the stub server's HTTP parser refuses; %7C means the same to a server.
        HttpUrl.Builder query = HttpUrl.get(url.replace("|", "%7C")).newBuilder();
        for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(query.build()).get();
    }
}
