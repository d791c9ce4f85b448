/*
 * Holds one process-wide handler for uncaught exceptions. The handler is installed by a() and
 * counts each crash except OutOfMemoryError. It then hands every exception to the default handler
 * that was in place when the instance was built. b() reports whether a() has run, and c() reports
 * whether a counted crash has occurred.
 */
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;

public class c implements Thread.UncaughtExceptionHandler {

    private static c instance = new c();
    private volatile boolean installed = false;
    private volatile boolean crashed = false;
    /**
     * Read once when the instance is built; each crash raises it and writes it back.
     */
    private int crashCount = com.taobao.sophix.d.e.a(SophixManager.getInstance().internal().context, "happ_crash_num", 0);
    private Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    static void a() {
        instance.installed = true;
        Thread.setDefaultUncaughtExceptionHandler(instance);
        com.taobao.sophix.d.b.b("CrashHandler", "crash handler is set..." + instance.crashCount);
    }

    static boolean b() {
        return instance.installed;
    }

    static boolean c() {
        return instance.crashed;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // OutOfMemoryError skips the flag, the count and the internal().d() call, but it still
        // reaches the delegation below.
        if (!(e instanceof OutOfMemoryError)) {
            crashed = true;
            com.taobao.sophix.d.e.b(SophixManager.getInstance().internal().context, "happ_crash_num", ++crashCount);
            SophixManager.getInstance().internal().d();
            com.taobao.sophix.d.b.d("CrashHandler", "crash is found, just clean patch, " + crashCount);
        }

        //delegate
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        previousHandler.uncaughtException(t, e);
    }

    private c() {
    }

}
