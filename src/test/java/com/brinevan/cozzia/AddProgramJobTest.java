/*
 * Robolectric tests that drive the app through AppDriver to add a custom program. The first
 * follows the add button into MessageThirdActivity, picks an icon and a name, confirms, then
 * checks that program 6 is stored, that the chair received it and reports it running, that the
 * detail screen opens and that the home grid gains a seventh tile. The second checks the order of
 * save refusals by their toasts. Each test builds its own driver, and the After hook resets the
 * static database helper.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brinevan.cozzia.activity.MessageSecActivity;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.DbHelper;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 8: adding a program from the title bar's add button, and the editor's save checks. */
@RunWith(RobolectricTestRunner.class)
public class AddProgramJobTest {

    /** The app keeps its database helper in a static: the next test starts on a fresh database. */
    @After
    public void closeDatabase() {
        DbHelper.getHelper(RuntimeEnvironment.getApplication()).close();
        // Without clearing the static, getHelper would keep returning the closed helper in the
        // next test.
        ReflectionHelpers.setStaticField(DbHelper.class, "instance", null);
    }

    /** Job 8: add button -> icon and name -> confirm -> stored as 6, sent, detail opens, home shows it. */
    @Test
    public void addButtonStoresSendsAndShowsTheNewProgram() {
        AppDriver driver = new AppDriver();
        // Connects first; the test then expects the add button to be visible.
        driver.connect();
        View add = driver.main.findViewById(R.id.iv_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        MessageThirdActivity editor = driver.next(driver.main, MessageThirdActivity.class);
        assertEquals(driver.app.getString(R.string.add_new), title(editor));
        RecyclerView icons = (RecyclerView) editor.findViewById(R.id.recyviewAddIcon);
        // The editor offers nine icons; the second one picked here is stored with srcId "8".
        assertEquals(9, icons.getAdapter().getItemCount());
        icons.getChildAt(1).performClick();
        ((EditText) editor.findViewById(R.id.IconName)).setText("Reading");
        editor.findViewById(R.id.iv_submit).performClick();
        AppDriver.tap(ShadowDialog.getLatestDialog(), driver.app.getString(R.string.yes));
        // Advances the chair's clock by 500 ms so the write queued by the confirm happens before
        // the checks.
        driver.chair.idleFor(500);

        // The new program takes number 6, and the grid later holds 7 tiles with it at index 6.
        CustomProgram stored = new ProgramDao(driver.app).queryCustomProgram(6);
        assertEquals("Reading", stored.getName());
        assertEquals("8", stored.getSrcId());
        // The first write to the chair must carry this prefix, and the chair must then report
        // order 6 as running.
        assertTrue(driver.chair.getWritten().get(0).startsWith("AA01B11006"));
        assertEquals(6, driver.chair.getRunningOrder());
        assertTrue(editor.isFinishing());
        MessageSecActivity detail = driver.next(editor, MessageSecActivity.class);
        assertEquals("Reading", title(detail));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Takes the home screen through pause, stop and restart as a return from another screen
        // would; the grid is then expected to list the new program.
        instrumentation.callActivityOnPause(driver.main);
        instrumentation.callActivityOnStop(driver.main);
        instrumentation.callActivityOnRestart(driver.main);
        MyGridView grid = (MyGridView) driver.main.findViewById(R.id.recyviewHome);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Reading", ((CustomProgram) grid.getAdapter().getItem(6)).getName());
    }

    /** Job 8 rules: save needs an icon, then a name, and neither may repeat a stored program's. */
    @Test
    public void saveRefusesMissingIconMissingNameAndRepeats() {
        AppDriver driver = new AppDriver();
        ProgramDao dao = new ProgramDao(driver.app);
        // Stores program 6, "Reading", with icon "7", so that both a repeated name and a repeated
        // icon can be hit.
        dao.addProgram(AppDriver.program(6, "Reading", "7"));
        MessageThirdActivity editor = Robolectric.buildActivity(MessageThirdActivity.class,
                new Intent().putExtra("isAddNumber", 0)).setup().get();
        driver.chair.idle();
        RecyclerView icons = (RecyclerView) editor.findViewById(R.id.recyviewAddIcon);
        EditText name = (EditText) editor.findViewById(R.id.IconName);

        name.setText("Nap time");
        // A name with no icon is refused with the first warning.
        assertSaveRefused(editor, R.string.warn);
        name.setText("");
        icons.getChildAt(2).performClick();
        driver.chair.idle();
        // An icon with an empty name is refused with the second warning.
        assertSaveRefused(editor, R.string.warn2);
        name.setText("Reading");
        // A name equal to the stored program's is refused as a repeat.
        assertSaveRefused(editor, R.string.repeat_name);
        name.setText("Nap time");
        icons.getChildAt(0).performClick();
        // Even with a new name, the first icon is refused with the same repeat toast.
        assertSaveRefused(editor, R.string.repeat_name);
        // None of the refused saves changed the count.
        assertEquals(6, dao.getCount());
    }

    private static void assertSaveRefused(Activity editor, int toast) {
        editor.findViewById(R.id.iv_submit).performClick();
        assertEquals(editor.getString(toast), ShadowToast.getTextOfLatestToast());
        // No confirm dialog may appear; this relies on no dialog having been shown earlier in the
        // same test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }
}
