// Stand-in for the internal state of the hot-fix service SDK (com.taobao.sophix, not served by
// any registry), written from the calls of com.taobao.sophix.a.c.
package com.taobao.sophix.a;

import android.content.Context;

import com.taobao.sophix.d.b;

import java.io.File;

/**
 * The service's state: the application context and the patch folder. The stand-in loads
 * no patch, so the folder is normally absent.
 */
public class SophixInternal {
    private static final String TAG = "Sophix";
    private static final String PATCH_DIR = "sophix_patch";

    public Context context;

    /**
     * Installs the crash handler c (its a() is package-private).
     */
    public void installCrashHandler() {
        c.a();
    }

    /**
     * Cleans the patch: deletes the patch folder and whatever is in it.
     */
    public void d() {
        File dir = new File(context.getFilesDir(), PATCH_DIR);
        delete(dir);
        b.b(TAG, "patch cleaned: " + dir);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
