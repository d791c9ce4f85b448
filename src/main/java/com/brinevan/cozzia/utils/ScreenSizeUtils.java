/*
 * Keeps one instance tied to the application context; each getter reads the display metrics when
 * called instead of storing a size.
 */
package com.brinevan.cozzia.utils;

import android.content.Context;

/**
 * Screen size in pixels, read from the application's current display metrics.
 */
public class ScreenSizeUtils {
    private static ScreenSizeUtils instance;
    private final Context context;

    private ScreenSizeUtils(Context context) {
        // The first caller's context fixes the instance, and only its application context is kept,
        // so no activity is held.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenSizeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenSizeUtils(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
