// Stand-in for com.zhy.http.okhttp.callback.StringCallback (okhttputils, not served by Maven
// Central), written from this app's callers.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Receives a request's outcome on the main thread: the body as text, or the error.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
