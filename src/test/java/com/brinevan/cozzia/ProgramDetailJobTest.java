/*
 * Runs an added order-6 program from the home grid and drives the detail screen that the tap
 * opens. The intent captured after the tap is reused with its extras overridden. That copy checks
 * the icon, title and home button of each of the five built-ins, and later reopens the screen for
 * the lost-link case. In between, the switches, pause, save dialog, editor rows and power button
 * of the order-6 screen are checked against the single orders written to the chair and against the
 * database.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MessageSecActivity;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.switchButton.SwitchButton;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.MyGridView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the program detail screen, opened as the home screen opens it after a program runs. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetailJobTest {

    /**
     * Index n - 1 of both arrays belongs to the built-in with order number n, since the loop below
     * sets csOrderNum to n.
     */
    private static final String[] BUILT_IN = {"zeroGraty", "nap", "tv", "message", "stretch"};
    private static final int[] BIG_ICON = {R.mipmap.icon_zero_bigbig, R.mipmap.icon_nap_bigbig,
            R.mipmap.icon_tv_bigbig, R.mipmap.icon_massage_bigbig, R.mipmap.icon_stretch_bigbig};

    private AppDriver driver;
    private MessageSecActivity detail;

    @Test
    public void detailScreenShowsFollowsAndSavesTheRunningProgram() {
        driver = new AppDriver();
        ProgramDao dao = new ProgramDao(driver.app);
        CustomProgram mine = AppDriver.program(6, "Mine", "7");
        mine.setAirMassage(2);
        mine.setWaitPower(2);
        mine.setBackHot(1);
        dao.addProgram(mine);
        MyGridView grid = (MyGridView) driver.connect().findViewById(R.id.recyviewHome);
        // Grid position 6 holds the added program, which the title check further down confirms as
        // "Mine"; the same value is passed as the item id.
        grid.performItemClick(grid.getChildAt(6), 6, 6);
        // 3500 ms covers the delay before the detail screen starts. The intent is only peeked at,
        // so it stays queued for the driver.next call further down.
        driver.chair.idleFor(3500);
        Intent opened = shadowOf(driver.main).peekNextStartedActivity();
        // Drops the program frame written by the run, so assertSent sees only what the detail
        // screen writes.
        driver.chair.clearWritten();

        for (int n = 1; n <= 5; n++) {
            // A copy of the captured intent, with order number, item position and title-bar name
            // replaced, opens the built-in's own screen.
            Intent builtIn = new Intent(opened).putExtra("csOrderNum", n).putExtra("itemPosition", n)
                    .putExtra("titleBarName", BUILT_IN[n - 1]);
            ActivityController<MessageSecActivity> screen = Robolectric.buildActivity(MessageSecActivity.class, builtIn).setup();
            assertEquals(BIG_ICON[n - 1], iconOf(screen.get(), R.id.iconRound));
            assertEquals(driver.app.getString(BleOrderGetUtil.getSrcRes(BUILT_IN[n - 1])), title(screen.get()));
            screen.get().findViewById(R.id.icon_home).performClick();
            assertTrue(screen.get().isFinishing());
            // Each built-in screen is torn down before the next one is built.
            screen.pause().stop().destroy();
        }

        detail = driver.next(driver.main, MessageSecActivity.class);
        driver.chair.idleFor(1000);
        assertEquals("Mine", title(detail));
        assertEquals(R.mipmap.icon_cat_bigbig, iconOf(detail, R.id.iconRound));
        SwitchButton air = (SwitchButton) detail.findViewById(R.id.airSwitchBtn);
        SwitchButton stretch = (SwitchButton) detail.findViewById(R.id.stretchSwitchBtn);
        assertTrue(stretch.isChecked());

        // Each switch tap must write exactly one order: turning stretch off sends "0F00" and
        // turning air on sends "0E01".
        stretch.performClick();
        assertSent("0F00");
        assertFalse(stretch.isChecked());
        air.performClick();
        assertSent("0E01");
        assertTrue(air.isChecked());
        assertLamps(R.mipmap.bj_small, R.mipmap.bj_small, R.mipmap.bj_small_gray);

        // Pausing writes "0200", shows the pause mark, disables the air switch and greys all three
        // lamps; a second tap writes "0201" and restores them.
        detail.findViewById(R.id.pause).performClick();
        assertSent("0200");
        assertTrue(driver.chair.isPaused());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pauseCheck).getVisibility());
        assertFalse(air.isEnabled());
        assertLamps(R.mipmap.bj_small_gray, R.mipmap.bj_small_gray, R.mipmap.bj_small_gray);
        detail.findViewById(R.id.pause).performClick();
        assertSent("0201");
        assertTrue(air.isEnabled());
        assertLamps(R.mipmap.bj_small, R.mipmap.bj_small, R.mipmap.bj_small_gray);

        // Answering no leaves the stored air value at 2. Answering yes stores 1, the value after
        // the air switch went on, while wait power 2 and back heat 1 stay as added.
        save(R.string.no);
        assertEquals(2, dao.queryCustomProgram(6).getAirMassage());
        save(R.string.yes);
        CustomProgram saved = dao.queryCustomProgram(6);
        assertEquals(1, saved.getAirMassage());
        assertEquals(2, saved.getWaitPower());
        assertEquals(1, saved.getBackHot());

        // Each row starts the editor with type equal to its index, 0 to 3, and order number 6.
        // getNextStartedActivity takes the intent off the queue, so every pass reads the one its
        // own click started.
        int[] rows = {R.id.messageSecType1, R.id.linearLayoutLumber, R.id.linearLayoutHeat, R.id.linearLayoutHealthMotion};
        for (int page = 0; page < rows.length; page++) {
            detail.findViewById(rows[page]).performClick();
            Intent editor = shadowOf(detail).getNextStartedActivity();
            assertEquals(MessageThirdActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(page, editor.getIntExtra("type", -1));
            assertEquals(6, editor.getIntExtra("csOrderNum", -1));
        }
        detail.findViewById(R.id.power).performClick();
        assertSent("0101");
        assertFalse(driver.chair.isOn());
        assertTrue(detail.isFinishing());

        // A fresh screen from the same intent checks the lost link: after the drop it shows the
        // disconnect toast, finishes, and the chair reports closed.
        detail = Robolectric.buildActivity(MessageSecActivity.class, opened).setup().get();
        driver.chair.dropLink();
        driver.chair.idle();
        assertEquals(driver.app.getString(R.string.device_disconn), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertTrue(driver.chair.isClosed());
    }

    /**
     * Idles the chair first so queued writes are delivered. It then requires exactly one write,
     * equal to the single-order frame of the code, and clears the record for the next check.
     */
    private void assertSent(String order) {
        driver.chair.idle();
        assertEquals(Collections.singletonList(BleOrderGetUtil.getSingleOrder(order)), driver.chair.getWritten());
        driver.chair.clearWritten();
    }

    private void assertLamps(int lumbar, int heat, int motion) {
        assertEquals(lumbar, iconOf(detail, R.id.bj_lumber));
        assertEquals(heat, iconOf(detail, R.id.bj_heat));
        assertEquals(motion, iconOf(detail, R.id.bj_motion));
    }

    /**
     * Taps the save icon, answers the dialog by its button text and waits 500 ms before the
     * database is read.
     */
    private void save(int answer) {
        saveView(detail.getWindow().getDecorView()).performClick();
        AppDriver.tap(ShadowDialog.getLatestDialog(), driver.app.getString(answer));
        driver.chair.idleFor(500);
    }

    /** The view laid out with android:onClick="saveProgram": the save icon. */
    private static View saveView(View view) {
        // The icon has no id, so it is matched by the resource its drawable came from and by being
        // shown. The search is depth-first and returns the first match in child order; null makes
        // the click in save fail.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.mipmap.icon_save) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = saveView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int iconOf(android.app.Activity screen, int id) {
        // Returns the resource id the ImageView's drawable was created from, as Robolectric
        // records it.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.title)).getText().toString();
    }
}
