// Stand-in for the request call of okhttputils (not served by Maven Central), written from this
// app's callers; the call runs on okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one built request in the background and reports to the callback on the main thread. A
 * failed call or a response without a 2xx status goes to onError, the body of any other to
 * onResponse.
 */
public class RequestCall {
    /**
     * The id handed to the callback; the builder sets none, so it is 0.
     */
    private static final int ID = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    final String body = response.body().string();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, ID);
                        }
                    });
                } catch (IOException e) {
                    postError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postError(final StringCallback callback, final Call call, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
