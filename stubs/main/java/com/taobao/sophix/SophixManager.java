// Stand-in for com.taobao.sophix.SophixManager (a hot-fix service SDK that no registry serves),
// written from this app's callers. It loads no patches; initialize() installs the crash handler
// com.taobao.sophix.a.c.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.a.SophixInternal;

/**
 * The hot-fix service's entry point, one per process.
 */
public class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();
    private final SophixInternal internal = new SophixInternal();

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application application) {
        internal.context = application;
        return this;
    }

    /**
     * Starts the service; setContext must have been called.
     */
    public void initialize() {
        internal.installCrashHandler();
    }

    public SophixInternal internal() {
        return internal;
    }
}
