/*
 * Checks that choosing Chinese on the language screen takes effect everywhere at once. The test
 * opens home, then reaches settings and the language screen through the intents the app starts,
 * and also builds a detail screen directly, so that four screens are open. Tapping the Chinese
 * option must move the running animation from the English icon to the Chinese one and relabel
 * every open screen. A language screen built afterwards must start with Chinese already chosen.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.activity.LanguageActivity;
import com.brinevan.cozzia.activity.MessageSecActivity;
import com.brinevan.cozzia.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the language screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

    /** Job 13: Chinese animates, switches this and the open screens at once, and is kept for the next start. */
    @Test
    public void chineseSwitchesOpenScreensAndIsKept() {
        AppDriver driver = new AppDriver();
        driver.open().findViewById(R.id.setting).performClick();
        // next checks that the started intent targets SettingActivity before it builds that
        // screen.
        SettingActivity settings = driver.next(driver.main, SettingActivity.class);
        // Built directly from an intent with order number 2, so that one more open screen's title
        // can be checked.
        MessageSecActivity detail = Robolectric.buildActivity(MessageSecActivity.class, new Intent()
                .putExtra("csOrderNum", 2).putExtra("titleBarName", "nap").putExtra("itemPosition", 2))
                .setup().get();
        settings.findViewById(R.id.language).performClick();
        LanguageActivity language = driver.next(settings, LanguageActivity.class);
        // Before any choice, the English option is the one animating.
        assertTrue(animates(language, R.id.enAnimotion));

        language.findViewById(R.id.cnAnimotion).performClick();
        assertTrue(animates(language, R.id.cnAnimotion));
        // The English icon goes back to the still bj_icon image.
        assertEquals(R.mipmap.bj_icon, shadowOf(((ImageView) language.findViewById(R.id.enAnimotion))
                .getDrawable()).getCreatedFromResId());
        assertEquals("语言", text(language, R.id.tvLanguage));
        assertEquals("设置", text(language, R.id.title));
        assertEquals("语言", text(settings, R.id.language));
        assertEquals("设置", text(settings, R.id.title));
        // Screens that were opened before the switch are relabelled too, not only the language
        // screen.
        assertEquals("首页", text(driver.main, R.id.title));
        assertEquals("小憩", text(detail, R.id.title));

        // A new instance, built without extras, must show Chinese as already chosen.
        LanguageActivity next = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertTrue(animates(next, R.id.cnAnimotion));
        assertEquals("语言", text(next, R.id.tvLanguage));
    }

    private static boolean animates(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Requires both an AnimationDrawable and isRunning, because a stopped animation drawable
        // would also pass the type check.
        return drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
