package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brinevan.cozzia.activity.MainActivity;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Job 3: power, pause and hold-to-restore on the home screen, and the "turn on" alert. */
@RunWith(RobolectricTestRunner.class)
public class HomeControlsJobTest {
    private final AppDriver driver = new AppDriver();
    private MainActivity main;

    @Test
    public void powerPauseAndRestoreDriveTheChair() throws Exception {
        main = driver.open();
        // Not connected yet: pause must only raise the turn-on alert.
        main.findViewById(R.id.pause).performClick();
        closeTurnOnAlert();

        main = driver.connect();
        // Connected with the chair on, position 1 is not grey.
        assertFalse(isGrey(1));
        main.findViewById(R.id.pause).performClick();
        driver.chair.idleFor(1000);
        assertEquals(Collections.singletonList(BleOrderGetUtil.getSingleOrder("0200")), driver.chair.getWritten());
        assertTrue(driver.chair.isPaused());
        assertTrue(isGrey(1) && isGrey(5));
        driver.chair.clearWritten();
        main.findViewById(R.id.pause).performClick();
        driver.chair.idleFor(1000);
        assertEquals(Collections.singletonList(BleOrderGetUtil.getSingleOrder("0201")), driver.chair.getWritten());
        assertFalse(isGrey(1) || isGrey(5));

        View restore = grid().getChildAt(0);
        // Released, or the touch cancelled: either way the restore frames stop.
        for (int release : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            driver.chair.clearWritten();
            restore.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            // A real 700 ms hold is expected to give at least two 1701 frames.
            Thread.sleep(700);
            restore.dispatchTouchEvent(touch(release));
            driver.chair.idle();
            int held = driver.chair.getWritten().size();
            assertTrue("restore frames while held: " + held, held >= 2);
            assertEquals(Collections.nCopies(held, BleOrderGetUtil.getSingleOrder("1701")), driver.chair.getWritten());
            // Half a second after the release the count must not grow, which shows the repeating
            // send ended with the touch.
            Thread.sleep(500);
            driver.chair.idle();
            assertEquals(held, driver.chair.getWritten().size());
        }

        driver.chair.clearWritten();
        // No animation before power is tapped, so the one found afterwards was started by that
        // tap.
        assertNull(main.findViewById(R.id.power).getAnimation());
        main.findViewById(R.id.power).performClick();
        driver.chair.idleFor(1000);
        assertEquals(Collections.singletonList(BleOrderGetUtil.getSingleOrder("0101")), driver.chair.getWritten());
        assertFalse(driver.chair.isOn());
        assertTrue(isGrey(1) && isGrey(5));
        Animation blink = main.findViewById(R.id.power).getAnimation();
        assertNotNull(blink);
        assertFalse(blink.hasEnded());
        // With the chair off, a program tap must raise the alert and write nothing, so the count
        // stays at the single 0101.
        grid().performItemClick(grid().getChildAt(2), 2, 2);
        closeTurnOnAlert();
        assertEquals(1, driver.chair.getWritten().size());
    }

    private void closeTurnOnAlert() {
        driver.chair.idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNotNull(AppDriver.find(alert.getWindow().getDecorView(), driver.app.getString(R.string.turn_on_button)));
        AppDriver.tap(alert, driver.app.getString(R.string.OK));
        driver.chair.idleFor(500);
        assertFalse(alert.isShowing());
    }

    private MyGridView grid() {
        return (MyGridView) main.findViewById(R.id.recyviewHome);
    }

    /**
     * True when the icon's background was created from bj_icon_grey.
     */
    private boolean isGrey(int position) {
        ImageView icon = (ImageView) grid().getChildAt(position).findViewById(R.id.mainIcon);
        return shadowOf(icon.getBackground()).getCreatedFromResId() == R.mipmap.bj_icon_grey;
    }

    /**
     * Stamped with the current uptime so the down and release events carry real times; the
     * coordinates are fixed at 10,10.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
