/*
 * Drives the air-massage timer screen. A tap on the settings row records an intent, which is
 * replayed into a ResetSettingActivity. A wheel dialog then picks a row: row 1 gives 30 min and
 * row 0 gives 15 min. The test checks the 15 min default, that a pick survives closing and
 * reopening the screen, and that a new program in the editor takes the picked time. The helpers
 * read views through the ActivityController, and pick advances the chair's clock before it checks
 * that the dialog has closed.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.activity.ResetSettingActivity;
import com.brinevan.cozzia.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the air-massage timer screen. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

    /** Job 10: default 15 min; a pick is kept on close and sets the time of new programs. */
    @Test
    public void wheelPickIsKeptAndSetsTheProgramTime() {
        AppDriver driver = new AppDriver();
        // The same settings activity is reused by each openTimer call, so both timer screens start
        // from intents recorded on it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ActivityController<ResetSettingActivity> timer = openTimer(settings);
        assertEquals(settings.getString(R.string.airMessageTimer), text(timer, R.id.resetMessage));
        assertEquals("15 min", text(timer, R.id.setAirMessageTimer));
        pick(driver, timer, 1);
        assertEquals("30 min", text(timer, R.id.setAirMessageTimer));
        timer.get().findViewById(R.id.back).performClick();
        assertTrue(timer.get().isFinishing());
        // Destroying the first screen before reopening means the 30 min read next must come from
        // kept state, not from a live activity.
        timer.pause().stop().destroy();

        timer = openTimer(settings);
        assertEquals("30 min", text(timer, R.id.setAirMessageTimer));
        pick(driver, timer, 0);
        assertEquals("15 min", text(timer, R.id.setAirMessageTimer));
        MessageThirdActivity editor = Robolectric.buildActivity(MessageThirdActivity.class,
                new Intent().putExtra("isAddNumber", 0)).setup().get();
        assertEquals(15, editor.getReadyCustomProgram().getProgramTime());
    }

    private static ActivityController<ResetSettingActivity> openTimer(SettingActivity settings) {
        settings.findViewById(R.id.airMessageTimer).performClick();
        // Robolectric only records the started intent, so the timer activity is built from that
        // intent here.
        return Robolectric.buildActivity(ResetSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
    }

    private static void pick(AppDriver driver, ActivityController<ResetSettingActivity> timer, int row) {
        timer.get().findViewById(R.id.setAirMessageTimer).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.ui_picker_wheel)).setValue(row);
        wheel.findViewById(R.id.ui_picker_submit).performClick();
        // Lets 1000 ms pass so that work posted by the submit tap runs before the dialog is
        // checked.
        driver.chair.idleFor(1000);
        assertFalse(wheel.isShowing());
    }

    private static String text(ActivityController<ResetSettingActivity> timer, int id) {
        return ((TextView) timer.get().findViewById(id)).getText().toString();
    }
}
