package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.switchButton.SwitchButton;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** Job 7: the editor's four pages drive the chair and follow its reports; back saves. */
@RunWith(RobolectricTestRunner.class)
public class EditProgramJobTest {

    private AppDriver driver;
    private MessageThirdActivity editor;

    @Test
    public void editorPagesDriveTheChairAndBackSaves() throws InterruptedException {
        driver = new AppDriver();
        ProgramDao dao = new ProgramDao(driver.app);
        CustomProgram mine = AppDriver.program(6, "Mine", "7");
        // Saved as 45; the last assertion expects back to have replaced this with
        // BleOrderGetUtil.PROGRAMTIME.
        mine.setProgramTime(45);
        dao.addProgram(mine);
        driver.connect();
        // The extras name the program by its order number and give the title, which the title bar
        // must then show.
        Intent intent = new Intent(driver.app, MessageThirdActivity.class).putExtra("type", 0)
                .putExtra("csOrderNum", 6).putExtra("isAddNumber", 1).putExtra("titleBarName", "Mine");
        editor = Robolectric.buildActivity(MessageThirdActivity.class, intent).setup().get();
        driver.chair.idle();
        assertEquals("Mine", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals(4, editor.viewpager.getAdapter().getCount());
        assertPage(0);

        // A down then an up on zero gravity sends exactly one 1601 frame and turns its icon into
        // an animation.
        touch(R.id.zero_graty, MotionEvent.ACTION_DOWN);
        touch(R.id.zero_graty, MotionEvent.ACTION_UP);
        assertSent("1601");
        assertTrue(image(R.id.zero_graty).getDrawable() instanceof AnimationDrawable);
        int[] buttons = {R.id.headAngle_down, R.id.headAngle_up, R.id.backAngle_down, R.id.backAngle_up,
                R.id.legAngle_down, R.id.legAngle_up};
        // moves[i] is the order for buttons[i]; for example, headAngle_down sends 1101 and
        // legAngle_up sends 1401.
        String[] moves = {"1101", "1001", "1301", "1201", "1501", "1401"};
        for (int i = 0; i < buttons.length; i++) {
            touch(buttons[i], MotionEvent.ACTION_DOWN);
            // The wait is in real time, not on the looper clock, and one hold of half a second is
            // expected to give at least two repeated frames.
            Thread.sleep(500);
            // Every other button's touch is cancelled instead of released: the moves stop too.
            touch(buttons[i], i % 2 == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL);
            Thread.sleep(500);
            driver.chair.idle();
            List<String> written = driver.chair.getWritten();
            assertTrue(written.size() >= 2);
            // Every frame written during the hold must be this button's order; a stray frame from
            // the previous button would break the nCopies match.
            assertEquals(Collections.nCopies(written.size(), BleOrderGetUtil.getSingleOrder(moves[i])), written);
            driver.chair.clearWritten();
        }
        Thread.sleep(500);
        driver.chair.idle();
        // Another half second with no touch must add no frames, which shows the last hold has
        // stopped.
        assertTrue(driver.chair.getWritten().isEmpty());
        // One button released and the next pressed at once: the chair moves the new way.
        touch(R.id.headAngle_up, MotionEvent.ACTION_DOWN);
        touch(R.id.headAngle_up, MotionEvent.ACTION_UP);
        touch(R.id.backAngle_up, MotionEvent.ACTION_DOWN);
        Thread.sleep(500);
        touch(R.id.backAngle_up, MotionEvent.ACTION_UP);
        Thread.sleep(500);
        driver.chair.idle();
        List<String> written = driver.chair.getWritten();
        // At most one headAngle_up frame may come before the first 1201, so its index must be 0 or
        // 1, and every frame from there on must be 1201.
        int first = written.indexOf(BleOrderGetUtil.getSingleOrder("1201"));
        assertTrue(written.toString(), first >= 0 && first <= 1);
        assertEquals(Collections.nCopies(written.size() - first, BleOrderGetUtil.getSingleOrder("1201")),
                written.subList(first, written.size()));
        driver.chair.clearWritten();
        // Once the movement is over, the zero-gravity icon is back to its still image.
        assertEquals(R.mipmap.bj_zero_icon, shadowOf(image(R.id.zero_graty).getDrawable()).getCreatedFromResId());

        page(1);
        TextView height = (TextView) editor.findViewById(R.id.btn_height);
        // Wheel index 3 sends 0B03 and the button reads 3; index 1 then sends 0B01.
        pick(height, 3, "0B03");
        assertEquals("3", height.getText().toString());
        pick(height, 1, "0B01");
        assertEquals("1", height.getText().toString());
        assertTrue(image(R.id.icon_lumbar).getDrawable() instanceof AnimationDrawable);
        // After 2.5 seconds, the lumbar animation has given way to the still icon.
        driver.chair.idleFor(2500);
        assertEquals(R.mipmap.bj_icon_lumbar, shadowOf(image(R.id.icon_lumbar).getDrawable()).getCreatedFromResId());

        page(2);
        int[] heats = {R.id.backHotSwitchBtn, R.id.waistHotSwitchBtn, R.id.legHotSwitchBtn};
        for (int i = 0; i < heats.length; i++) {
            SwitchButton heat = (SwitchButton) editor.findViewById(heats[i]);
            heat.performClick();
            // Switch i sends 0, then 6 + i, then 01: 0601 for back, 0701 for waist and 0801 for
            // leg.
            assertSent("0" + (6 + i) + "01");
            assertTrue(heat.isChecked());
        }
        // All heat off hides the temperature and timer; the leg heat on again shows them.
        for (int i = 0; i < heats.length; i++) {
            // Turning each switch off sends the same frame as turning it on.
            editor.findViewById(heats[i]).performClick();
            assertSent("0" + (6 + i) + "01");
        }
        View temperatureRow = editor.findViewById(R.id.tempratureLayout);
        // With all three off, the temperature row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, temperatureRow.getVisibility());
        editor.findViewById(R.id.legHotSwitchBtn).performClick();
        driver.chair.idle();
        assertTrue(((SwitchButton) editor.findViewById(R.id.legHotSwitchBtn)).isChecked());
        assertEquals(View.VISIBLE, temperatureRow.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.timerLayout).getVisibility());
        // The leg switch's frame was not asserted after the last click, so it is cleared here
        // before the wheels.
        driver.chair.clearWritten();
        TextView temperature = (TextView) editor.findViewById(R.id.temprature);
        // Temperature index 1 sends 0901 and reads high; index 0 sends 0900 and reads low.
        pick(temperature, 1, "0901");
        assertEquals(driver.app.getString(R.string.hight), temperature.getText().toString());
        pick(temperature, 0, "0900");
        assertEquals(driver.app.getString(R.string.low), temperature.getText().toString());
        TextView timer = (TextView) editor.findViewById(R.id.timer);
        // Timer index 3 sends 0A18 and shows 2.0 hr.
        pick(timer, 3, "0A18");
        assertEquals("2.0 hr", timer.getText().toString());

        page(3);
        TextView sitting = (TextView) editor.findViewById(R.id.smartsisting);
        // Sitting index 2 sends 1D02 and reads 2 hr; motion index 3 sends 1C1E and reads 30 min.
        pick(sitting, 2, "1D02");
        assertEquals("2 hr", sitting.getText().toString());
        TextView motion = (TextView) editor.findViewById(R.id.smartmotion);
        pick(motion, 3, "1C1E");
        assertEquals("30 min", motion.getText().toString());

        // Back is sent as a key-down event alone; the editor must finish and save on it.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertEquals(BleOrderGetUtil.PROGRAMTIME, dao.queryCustomProgram(6).getProgramTime());
    }

    private void page(int page) {
        editor.viewpager.setCurrentItem(page);
        driver.chair.idle();
        assertPage(page);
    }

    /**
     * The dot at the page's index must come from round_checked and the other three from
     * round_unchecked.
     */
    private void assertPage(int page) {
        int[] dots = {R.id.tips01, R.id.tips02, R.id.tips03, R.id.tips04};
        for (int i = 0; i < dots.length; i++) {
            int expected = i == page ? R.mipmap.round_checked : R.mipmap.round_unchecked;
            assertEquals(expected, shadowOf(image(dots[i]).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Only the action varies; the event time and the coordinates are all 0.
     */
    private void touch(int id, int action) {
        editor.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Opens the button's wheel dialog, sets the wheel to index and submits, then expects exactly
     * that one order frame.
     */
    private void pick(View button, int index, String order) {
        button.performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.ui_picker_wheel)).setValue(index);
        wheel.findViewById(R.id.ui_picker_submit).performClick();
        assertSent(order);
    }

    /**
     * Idles half a second so the send goes out, requires exactly one frame equal to the order,
     * then clears the list for the next check.
     */
    private void assertSent(String order) {
        driver.chair.idleFor(500);
        assertEquals(Collections.singletonList(BleOrderGetUtil.getSingleOrder(order)), driver.chair.getWritten());
        driver.chair.clearWritten();
    }

    private ImageView image(int id) {
        return (ImageView) editor.findViewById(id);
    }
}
