/*
 * Tests the crash handler that the app leaves installed as the default uncaught-exception handler.
 * Before each test, reflection swaps the handler's previousHandler field for a local handler that
 * records what reaches it, and a patch.jar file is created under files/sophix_patch. Each test
 * reads the value under happ_crash_num, throws on a fresh thread, then checks that value again,
 * whether the patch folder survives, and what the recording handler received.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taobao.sophix.d.e;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job 14: the hot-fix crash handler counts a crash, cleans the patch and hands the crash on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Throwable> handedOn = new ArrayList<>();
    /**
     * Takes the place of the handler the crash handler passes crashes to, and only records them,
     * so a test can assert that exactly one arrived and that it is the same instance.
     */
    private final Thread.UncaughtExceptionHandler earlier = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            handedOn.add(e);
        }
    };
    /**
     * The patch folder in the app's files directory; the tests check whether the handler removed
     * it.
     */
    private File patch;

    @Before
    public void installedAtStart() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Fails early if the default handler is not the expected class, because the field lookup
        // below depends on that class.
        assertEquals("com.taobao.sophix.a.c", handler.getClass().getName());
        Field previous = handler.getClass().getDeclaredField("previousHandler");
        previous.setAccessible(true);
        // Without this swap, the crash would go to whatever handler was there before, and the test
        // could not see it.
        previous.set(handler, earlier);
        patch = new File(app.getFilesDir(), "sophix_patch");
        // mkdirs returns false when the folder already exists, so this setup needs a folder that
        // does not exist yet.
        assertTrue(new File(patch, "patch.jar").getParentFile().mkdirs());
        assertTrue(new File(patch, "patch.jar").createNewFile());
    }

    /** A crash raises the stored count by one, cleans the patch and reaches the earlier handler. */
    @Test
    public void crashIsCountedCleanedAndHandedOn() throws Exception {
        // Read with a default of 0, so a first crash gives before = 0 and expects 1 afterwards.
        int before = e.a(app, "happ_crash_num", 0);
        RuntimeException crash = crashOnThread(new IllegalStateException("boom"));
        assertEquals(before + 1, e.a(app, "happ_crash_num", 0));
        assertFalse(patch.exists());
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
        // After the crash, the test expects the recording handler to be the default again.
        assertSame(earlier, Thread.getDefaultUncaughtExceptionHandler());
    }

    /** An OutOfMemoryError is handed on without counting or cleaning. */
    @Test
    public void outOfMemoryIsOnlyHandedOn() throws Exception {
        int before = e.a(app, "happ_crash_num", 0);
        OutOfMemoryError oom = crashOnThread(new OutOfMemoryError("full"));
        // The value is unchanged and the patch is still present: for an OutOfMemoryError both
        // steps are skipped and the error is only passed on.
        assertEquals(before, e.a(app, "happ_crash_num", 0));
        assertTrue(patch.exists());
        assertEquals(1, handedOn.size());
        assertSame(oom, handedOn.get(0));
    }

    /**
     * Throws the given error on a new thread, so it reaches the default handler as uncaught; only
     * a RuntimeException or an Error can leave run() unchecked, and any other throwable would fail
     * the cast to Error.
     */
    private static <T extends Throwable> T crashOnThread(final T error) throws InterruptedException {
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (error instanceof RuntimeException) {
                    throw (RuntimeException) error;
                }
                throw (Error) error;
            }
        };
        thread.start();
        // Joining is enough to wait for the handler, because Java runs the uncaught-exception
        // handler on the dying thread before that thread terminates.
        thread.join();
        return error;
    }
}
