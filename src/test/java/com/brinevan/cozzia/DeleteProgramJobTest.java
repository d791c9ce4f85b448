package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: a long press deletes a custom program, never a built-in or the running one. */
@RunWith(RobolectricTestRunner.class)
public class DeleteProgramJobTest {

    private AppDriver driver;
    private MyGridView grid;

    @Test
    public void longPressDeletesOnlyAnIdleCustomProgram() {
        driver = new AppDriver();
        ProgramDao dao = new ProgramDao(driver.app);
        dao.addProgram(AppDriver.program(6, "Mine", "7"));
        dao.addProgram(AppDriver.program(7, "Yours", "8"));
        grid = (MyGridView) driver.connect().findViewById(R.id.recyviewHome);

        // Position 1 is a built-in item, so only the refusal message appears.
        answer(longPress(1), R.string.noDo, R.string.OK);
        // Starting the custom program at position 7 makes it the running one for the long press
        // that follows.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        driver.chair.idleFor(3500);
        answer(longPress(7), R.string.noDo, R.string.OK);
        answer(longPress(6), R.string.delete, R.string.cancle);
        // Six built-ins plus two custom programs: cancel left the count at 8.
        assertEquals(8, grid.getAdapter().getCount());

        answer(longPress(6), R.string.delete, R.string.OK);
        assertEquals(7, grid.getAdapter().getCount());
        // After position 6 is deleted, Yours moves down into its place.
        assertEquals("Yours", ((CustomProgram) grid.getAdapter().getItem(6)).getName());
        assertNull(dao.queryCustomProgram(6));
        assertNotNull(dao.queryCustomProgram(7));
        // The entry at order number 1 must still be in the database after the delete.
        assertNotNull(dao.queryCustomProgram(1));
    }

    private Dialog longPress(int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private void answer(Dialog alert, int message, int button) {
        assertNotNull(AppDriver.find(alert.getWindow().getDecorView(), driver.app.getString(message)));
        AppDriver.tap(alert, driver.app.getString(button));
        driver.chair.idleFor(500);
    }
}
