// Stand-in for the GET request builder of okhttputils (not served by Maven Central), written
// from this app's callers.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds a GET request: the url with each added param appended to its query, in order.
 */
public class GetBuilder {
    private String url;
    private final List<String[]> params = new ArrayList<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder addParams(String key, String value) {
        params.add(new String[]{key, value});
        return this;
    }

    public RequestCall build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] param : params) {
            urlBuilder.addQueryParameter(param[0], param[1]);
        }
        return new RequestCall(new Request.Builder().url(urlBuilder.build()).get().build());
    }
}
