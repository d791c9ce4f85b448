/*
 * Opens the settings screen, taps its manual row and checks the screen that row starts. The title
 * must match the row's own string. The page counter must read "1 / 3" at first, "2 / 3" after a
 * leftward swipe and "1 / 3" again after a rightward one.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinevan.cozzia.activity.PDFshowActivity;
import com.brinevan.cozzia.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the manual screen. */
@RunWith(RobolectricTestRunner.class)
public class ManualJobTest {

    /** Job 12: the bundled 3-page manual opens on page 1 and the counter follows swipes. */
    @Test
    public void manualShowsTheBundledPdfAndCountsPages() {
        AppDriver driver = new AppDriver();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menul).performClick();
        PDFshowActivity manual = driver.next(settings, PDFshowActivity.class);
        TextView counter = (TextView) manual.findViewById(R.id.showPage);
        View pdf = manual.findViewById(R.id.pdfView);
        assertEquals(settings.getString(R.string.menul),
                ((TextView) manual.findViewById(R.id.title)).getText().toString());
        assertEquals("1 / 3", counter.getText().toString());
        // Going from 600 to 100 moves left and turns forward a page, and the swipe back from 100
        // to 600 returns to the first page.
        swipe(pdf, 600, 100);
        assertEquals("2 / 3", counter.getText().toString());
        swipe(pdf, 100, 600);
        assertEquals("1 / 3", counter.getText().toString());
    }

    /**
     * Dispatches only a DOWN at fromX and an UP at toX 100 ms later, both at y = 300, with no MOVE
     * events between them, so the view has to turn pages from that pair alone.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
