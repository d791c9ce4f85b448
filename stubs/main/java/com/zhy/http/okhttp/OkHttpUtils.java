// Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils, not served by Maven Central),
// written from this app's callers; the requests run on okhttp3.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point for requests; all of them share one OkHttpClient.
 */
public class OkHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
