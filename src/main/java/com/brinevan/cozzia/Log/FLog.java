package com.brinevan.cozzia.Log;

import android.util.Log;

/**
 * App-wide error log under one tag.
 */
public class FLog {
    private static final String TAG = "FLog";

    /**
     * Passes msg to Log.e unchanged under the single tag.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(int value) {
        Log.e(TAG, String.valueOf(value));
    }
}
