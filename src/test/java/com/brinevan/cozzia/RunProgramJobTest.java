/*
 * Taps grid items on the home screen and follows each run from the tap to its detail screen: once
 * for nap at position 2 and once for an added order-6 program. run reads the expected program from
 * the grid's adapter. It then checks the overlay dialog, the frame written to the chair, the
 * animated item frame and the delayed start of the detail screen.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MainActivity;
import com.brinevan.cozzia.activity.MessageSecActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: a tap on a built-in or a custom program runs it and opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RunProgramJobTest {

    private AppDriver driver;
    private MyGridView grid;

    @Test
    public void tapRunsTheProgramAndOpensItsDetailScreen() {
        driver = new AppDriver();
        CustomProgram mine = AppDriver.program(6, "Mine", "7");
        mine.setBackAngle(12);
        new ProgramDao(driver.app).addProgram(mine);
        MainActivity main = driver.connect();
        grid = (MyGridView) main.findViewById(R.id.recyviewHome);

        run(2, R.mipmap.icon_nap_big, driver.app.getString(R.string.alert_nap_model));
        // A custom program's overlay name is its own name set between two strings; a built-in uses
        // one string of its own.
        run(6, R.mipmap.icon_cat_big, driver.app.getString(R.string.alert_add_massage_model1) + " Mine "
                + driver.app.getString(R.string.alert_add_massage_model2));
    }

    private void run(int position, int icon, String name) {
        MainActivity main = driver.main;
        CustomProgram program = (CustomProgram) grid.getAdapter().getItem(position);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        ImageView iconView = (ImageView) overlay.findViewById(R.id.icon_program);
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(name, ((TextView) overlay.findViewById(R.id.aler_program_name)).getText().toString());

        // After 200 ms the first write is the program's whole frame and the chair runs its order
        // number, yet no screen has started.
        driver.chair.idleFor(200);
        assertEquals(program.toString(), driver.chair.getWritten().get(0));
        assertEquals(program.getOrderNumTen(), driver.chair.getRunningOrder());
        ImageView frame = (ImageView) grid.getChildAt(position).findViewById(R.id.bj_home_item);
        assertTrue(frame.getDrawable() instanceof AnimationDrawable);
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Only after 3000 ms more does the overlay close and the detail screen start with the
        // program's order number.
        driver.chair.idleFor(3000);
        assertFalse(overlay.isShowing());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageSecActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(program.getOrderNumTen(), detail.getIntExtra("csOrderNum", -1));
        // Clearing the record lets the next run find its own frame at index 0.
        driver.chair.clearWritten();
    }
}
