package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;

public class c implements Thread.UncaughtExceptionHandler {

    /**
     * Eagerly created single instance; the private constructor keeps it the only one.
     */
    private static c e_2 = new c();
    private volatile boolean b_3 = false;
    private volatile boolean a = false;
    /**
     * Read once when the instance is built; each crash raises it and writes it back.
     */
    private int c = com.taobao.sophix.d.e.a(SophixManager.getInstance().internal().a_7, "happ_crash_num", 0);
    /**
     * The handler installed before this one is captured here and later restored and called.
     */
    private Thread.UncaughtExceptionHandler d = Thread.getDefaultUncaughtExceptionHandler();

    static void a() {
        e_2.b_3 = true;
        Thread.setDefaultUncaughtExceptionHandler(e_2);
        com.taobao.sophix.d.b.b("CrashHandler", "crash handler is set..." + e_2.c);
    }

    static boolean b() {
        return e_2.b_3;
    }

    static boolean c() {
        return e_2.a;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // An OutOfMemoryError skips the flag, the counter write and the internal d() call, and
        // goes straight to delegation.
        if (!(e instanceof OutOfMemoryError)) {
            a = true;
            com.taobao.sophix.d.e.b(SophixManager.getInstance().internal().a_7, "happ_crash_num", ++c);
            SophixManager.getInstance().internal().d();
            com.taobao.sophix.d.b.d("CrashHandler", "crash is found, just clean patch, " + c);
        }

        //delegate
        Thread.setDefaultUncaughtExceptionHandler(d);
        d.uncaughtException(t, e);
    }

    private c() {
    }

}
