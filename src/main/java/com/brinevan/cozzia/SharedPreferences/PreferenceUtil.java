package com.brinevan.cozzia.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in one SharedPreferences file, so they survive a restart.
 * init must run before the first read or write.
 */
public class PreferenceUtil {
    private static final String FILE_NAME = "cozzia_config";
    private static SharedPreferences sp;

    public static void init(Context context) {
        // Only the application context is kept, so the static never holds a passed Activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        // commit writes on the calling thread and returns after the file is written.
        sp.edit().putString(key, value).commit();
    }
}
