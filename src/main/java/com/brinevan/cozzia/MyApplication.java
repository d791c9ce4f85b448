package com.brinevan.cozzia;

import android.app.Application;
import android.content.Context;

import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.taobao.sophix.SophixManager;

/**
 * Starts the hot-fix service (which installs its crash handler) and seeds the built-in programs.
 */
public class MyApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so the hot-fix setup is in place before
        // the built-in programs are seeded.
        SophixManager.getInstance().setContext(this).initialize();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BleOrderGetUtil.initBleOrderGetUtil(this);
    }
}
