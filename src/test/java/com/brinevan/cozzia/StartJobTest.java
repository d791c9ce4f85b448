/*
 * Checks, under Robolectric, that launching the app stores five custom programs and replaces the
 * default uncaught-exception handler, and that the opened main activity then shows the Home title
 * and six grid entries with matching labels and icons. It also checks that the power tab starts
 * with a running animation and that the pause and settings tabs show grey icons. Each check reads
 * state back through the app's own DAO and views.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MainActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: the app starts with the built-ins seeded, the crash handler set and the home screen shown. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launchSeedsProgramsInstallsCrashHandlerAndShowsHome() {
        AppDriver driver = new AppDriver();
        assertTrue(driver.app instanceof MyApplication);
        // A fresh DAO on the application context reads what launch left in storage.
        List<CustomProgram> stored = new ProgramDao(driver.app).queryAllCustomProgram();
        assertEquals(5, stored.size());
        // The handler is matched by exact class name, so any other handler installed after launch
        // fails here.
        assertEquals("com.taobao.sophix.a.c", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());

        MainActivity main = driver.open();
        assertNotNull(AppDriver.find(main.findViewById(R.id.titleBar), "Home"));
        MyGridView grid = (MyGridView) main.findViewById(R.id.recyviewHome);
        String[] labels = {"Restore", "Zero Gravity", "Nap", "TV", "Massage", "Stretch"};
        int[] icons = {R.mipmap.restore, R.mipmap.icon_zero_big, R.mipmap.icon_nap_big, R.mipmap.icon_tv_big,
                R.mipmap.icon_massage_big, R.mipmap.icon_stretch_big};
        // The count is checked first, so a missing or extra grid entry fails before the loop
        // compares labels and icons by index.
        assertEquals(labels.length, grid.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            View item = grid.getChildAt(i);
            assertEquals(labels[i], ((TextView) item.findViewById(R.id.showName)).getText().toString());
            assertEquals(icons[i], resId((ImageView) item.findViewById(R.id.mainIcon)));
        }

        Animation blink = main.findViewById(R.id.power).getAnimation();
        assertNotNull(blink);
        // Started but not ended means the animation is still running when home first appears.
        assertTrue(blink.hasStarted());
        assertFalse(blink.hasEnded());
        assertEquals(R.mipmap.icon_stop_tab_gray, resId((ImageView) main.findViewById(R.id.pause)));
        assertEquals(R.mipmap.icon_set_gray, resId((ImageView) main.findViewById(R.id.setting)));
    }

    /**
     * Drawables are compared by the resource id Robolectric recorded when it created them, so two
     * drawables built from the same mipmap compare equal.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
