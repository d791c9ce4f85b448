/*
 * Base activity for the app's screens, which restores the stored language and gives every screen
 * empty device callbacks. On create it first initialises PreferenceUtil, then reads the "language"
 * code (default "en") and applies it through switchLanguage, which also writes the code back. Its
 * attachBaseContext wraps the context with Calligraphy. Every IDataParser and ConnStateListener
 * callback has an empty body, so a subclass overrides only the ones it needs.
 */
package com.brinevan.cozzia.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.brinevan.cozzia.SharedPreferences.PreferenceUtil;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.IDataParser;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements IDataParser, CozziaDataProcessor.ConnStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the stored language is read on the next line.
        PreferenceUtil.init(this);
        switchLanguage(PreferenceUtil.getString("language", "en"));
    }

    /**
     * Maps "en", "zh", "ko" and "es" to a Locale. For any other code the current locale stays
     * unchanged, but that code is still saved.
     */
    protected void switchLanguage(String language) {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("ko")) {
            config.locale = Locale.KOREAN;
        } else if ("es".equals(language)) {

            // Spanish uses an explicit language and country pair, es_ES, because Locale has no
            // built-in constant for it.
            config.locale = new Locale("es", "ES");
        }
        // Changes only this Resources object's configuration. Strings that are already displayed
        // keep their old text until they are loaded again.
        resources.updateConfiguration(config, dm);
        PreferenceUtil.commitString("language", language);
    }

    @Override
    public void switchStatus(boolean ON_OFF) {//设备开关机

    }

    @Override
    public void isOnZeroGravity(boolean zeroGravity) {//零重力

    }

    @Override
    public void isOnGasDischarge(boolean isOrNo) {//泄气

    }

    @Override
    public void isPause(boolean isPause) {//暂停

    }

    @Override
    public void responeCommand(String command) {//响应的指令

    }

    @Override
    public void excutingProgramOrderNum(String num) {

    }

    @Override
    public void airProgramSelected(String which) {

    }

    @Override
    public void partsAngle(int partCode, byte angle) {//部位角度

    }

    @Override
    public void partsHot(int partCode, boolean ON_OFF) {

    }

    @Override
    public void waitPower(int powerLevel) {

    }

    @Override
    public void hotLevel(int hotLevel) {

    }

    @Override
    public void hotTotalTime(float hour) {

    }

    @Override
    public void SmartSittingTime(int minute) {

    }

    @Override
    public void SmartMotionTime(int minute) {

    }

    @Override
    public void programTime(int minute) {

    }

    @Override
    public void hotState(boolean isOpen) {

    }

    @Override
    public void smartState(boolean isOpen) {

    }

    @Override
    public void stateChange(int newState) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy needs the wrapped context so that inflated views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }
}
