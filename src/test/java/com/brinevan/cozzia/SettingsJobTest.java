/*
 * Opens the settings from the main screen's setting view and taps four rows in turn. The timer and
 * reset rows start the same reset screen, told apart only by the type extra: 1 for the timer and 0
 * for reset. The manual and language rows are checked through driver.next.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinevan.cozzia.activity.LanguageActivity;
import com.brinevan.cozzia.activity.PDFshowActivity;
import com.brinevan.cozzia.activity.ResetSettingActivity;
import com.brinevan.cozzia.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the setting tab opens the settings, whose rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** Job 9: timer, reset, manual and language rows start their screens. */
    @Test
    public void rowsOpenTimerResetManualAndLanguage() {
        AppDriver driver = new AppDriver();
        driver.open().findViewById(R.id.setting).performClick();
        SettingActivity settings = driver.next(driver.main, SettingActivity.class);

        settings.findViewById(R.id.airMessageTimer).performClick();
        // getNextStartedActivity removes the intent it returns, so each row's check reads the
        // intent its own click started.
        Intent timer = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetSettingActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(1, timer.getIntExtra("type", -1));
        settings.findViewById(R.id.resetSetting).performClick();
        Intent reset = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetSettingActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(0, reset.getIntExtra("type", -1));
        settings.findViewById(R.id.menul).performClick();
        driver.next(settings, PDFshowActivity.class);
        settings.findViewById(R.id.language).performClick();
        driver.next(settings, LanguageActivity.class);
    }
}
