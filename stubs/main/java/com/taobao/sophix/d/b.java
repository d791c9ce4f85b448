// Stand-in for com.taobao.sophix.d.b (hot-fix service SDK, not served by any registry): its log.
package com.taobao.sophix.d;

import android.util.Log;

public class b {

    /**
     * Information.
     */
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Warnings.
     */
    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }
}
