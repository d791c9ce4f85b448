// Stand-in for com.taobao.sophix.d.e (hot-fix service SDK, not served by any registry): the int
// settings that com.taobao.sophix.a.c reads and writes, kept in SharedPreferences.
package com.taobao.sophix.d;

import android.content.Context;

public class e {
    private static final String FILE_NAME = "sophix";

    /**
     * The int stored under key, or def when there is none.
     */
    public static int a(Context context, String key, int def) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, def);
    }

    /**
     * Stores value under key at once, so it survives the crash that follows.
     */
    public static void b(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
