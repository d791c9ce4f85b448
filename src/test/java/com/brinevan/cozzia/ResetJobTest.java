/*
 * Checks the reset screen reached from the settings row, and the version shown by tapping its
 * message. The first test adds an order-6 program and edits nap, answers no and then yes, and
 * reads the database after each answer. The second opens the screen directly with type 0 and
 * counts taps on the message.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brinevan.cozzia.activity.ResetSettingActivity;
import com.brinevan.cozzia.activity.SettingActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the reset screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetJobTest {

    /** Job 11: "no" closes and keeps the programs; "yes" drops custom ones and restores the built-ins. */
    @Test
    public void noKeepsYesDeletesCustomAndRestoresBuiltIns() {
        AppDriver driver = new AppDriver();
        ProgramDao dao = new ProgramDao(driver.app);
        // An extra program and an edited built-in give "yes" something to undo: six rows before,
        // five after, with nap back at its default.
        dao.addProgram(AppDriver.program(6, "Reading", "7"));
        CustomProgram nap = dao.queryCustomProgram(2);
        nap.setLegAngle(5);
        dao.upDateProgram(nap);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.resetSetting).performClick();
        ResetSettingActivity reset = driver.next(settings, ResetSettingActivity.class);
        assertEquals(settings.getString(R.string.reset_all_setting),
                ((TextView) reset.findViewById(R.id.resetMessage)).getText().toString());
        // "No" closes the screen and keeps all six programs.
        reset.findViewById(R.id.bj_red_icon_no).performClick();
        assertTrue(reset.isFinishing());
        assertEquals(6, dao.getCount());

        settings.findViewById(R.id.resetSetting).performClick();
        reset = driver.next(settings, ResetSettingActivity.class);
        // "Yes" also closes the screen. The added program is gone, and nap (order 2) again matches
        // default index 1 frame for frame.
        reset.findViewById(R.id.bj_red_icon_yes).performClick();
        assertTrue(reset.isFinishing());
        assertEquals(5, dao.getCount());
        assertNull(dao.queryCustomProgram(6));
        assertEquals(BleOrderGetUtil.generateDefaultProgram().get(1).toString(),
                dao.queryCustomProgram(2).toString());
    }

    /** Job 11: a tap asks for five more; the fifth shows the version; a 3 s pause starts over. */
    @Test
    public void tappingTheMessageShowsTheVersion() {
        AppDriver driver = new AppDriver();
        ResetSettingActivity reset = Robolectric.buildActivity(ResetSettingActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        TextView message = (TextView) reset.findViewById(R.id.resetMessage);
        // Two taps, then 3500 ms without taps: the count starts over, so the next tap asks for
        // five more. Without that restart, the two early taps would have brought the version on
        // the fourth tap after the pause, which the check before the last tap would catch.
        message.performClick();
        message.performClick();
        driver.chair.idleFor(3500);
        message.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5"));
        for (int i = 0; i < 4; i++) {
            message.performClick();
        }
        assertFalse(ShadowToast.getTextOfLatestToast().contains("2.2.4"));
        message.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2.2.4"));
    }
}
