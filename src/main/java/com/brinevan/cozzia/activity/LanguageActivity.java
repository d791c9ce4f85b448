/*
 * Settings screen for choosing one of four languages, each shown as an image that animates when
 * selected. On create it applies the system bar style, inflates the layout, reads the stored
 * language code once, adds a TitleBar fragment and binds the views. It then starts the animation
 * for the current language. Tapping a language image animates that image and sets the other three
 * to the static icon. It then applies and stores the code through switchLanguage, calls
 * programDao.changeLanguage, posts a "changeLanguage" event carrying the code, and reloads the
 * visible labels in reSet.
 */
package com.brinevan.cozzia.activity;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.SharedPreferences.PreferenceUtil;
import com.brinevan.cozzia.evenbus.Event;
import com.brinevan.cozzia.evenbus.EventS;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCn, tvEn, tvEs, tvKr, tvLanguage;
    private TitleBar bar;
    /**
     * Each language has an ImageView and its AnimationDrawable. At most one of these images is
     * given the animated drawable at a time.
     */
    ImageView esAnimotion, enAnimotion, cnAnimotion, krAnimotion;
    AnimationDrawable krAnimotionDrawable, enAnimotionDrawable, cnAnimotionDrawable, esAnimationDrawable;
    /**
     * Read once in onCreate and used only by readLanguage. Taps do not update it.
     */
    private String language;
    private ProgramDao programDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity applies the stored locale here, so setContentView below inflates strings in
        // that language.
        super.onCreate(savedInstanceState);
        // Called before setContentView so the window flags are in place when the content is laid
        // out.
        InitSystemBar(true);
        setContentView(R.layout.activity_language);
        language = PreferenceUtil.getString("language", "en");
        programDao = new ProgramDao(this);
        initTitle();
        intView();
        // Must run after initTitle, because the observer uses bar.
        titleInflateFinish();
    }

    private void titleInflateFinish() {
        // The observer is bound to this activity's lifecycle, so LiveData delivers to it only
        // while the activity is active and removes it on destroy.
        LiveDataBus.get()
                .with("inflate_finish", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        // Whatever string arrives on "inflate_finish", the title bar's add control
                        // is hidden.
                        bar.setAddShow(false);

                    }
                });
    }

    /**
     * 语言适配
     **/
    public void reSet() {
        // Reloads each label after switchLanguage has changed the configuration, so the text
        // changes without recreating the activity.
        bar.setTitle(getString(R.string.setting));
        tvCn.setText(getString(R.string.CN));
        tvEn.setText(getString(R.string.En));
        tvEs.setText(getString(R.string.Es));
        tvKr.setText(getString(R.string.KR));
        tvLanguage.setText(getResources().getString(R.string.language));
    }

    /**
     * 自定义状态栏
     **/
    public void InitSystemBar(boolean isStatus) {
        SystemBarTintManager tintManager;
        // The translucent status flag is set only when asked for and only on KitKat or later. The
        // tint manager below is set up in every case.
        if (isStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);

        }

        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);//通知栏所需颜色

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears just this one bit of the window flags, leaving the others as they are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the LayoutParams copy take effect only once they are passed back to the
        // window.
        win.setAttributes(winParams);
    }

    private void initTitle() {
        bar = new TitleBar();
        bar.showTitle(true)
                .setTitle(getString(R.string.setting))
                .showBackButton(true);

        // commit() schedules the transaction, so the fragment is attached later rather than within
        // this call.
        getSupportFragmentManager().beginTransaction().add(R.id.titleBar, bar).commit();

    }

    public void intView() {
        findViewById(R.id.EN).setOnClickListener(this);
        findViewById(R.id.Es).setOnClickListener(this);
        findViewById(R.id.CN).setOnClickListener(this);
        findViewById(R.id.KR).setOnClickListener(this);

        tvCn = (TextView) findViewById(R.id.tvCn);
        tvEn = (TextView) findViewById(R.id.tvEn);
        tvEs = (TextView) findViewById(R.id.tvEs);
        tvKr = (TextView) findViewById(R.id.tvKr);
        tvLanguage = (TextView) findViewById(R.id.tvLanguage);

        // The labels get the same strings that reSet later reloads.
        tvCn.setText(getString(R.string.CN));
        tvEn.setText(getString(R.string.En));
        tvEs.setText(getString(R.string.Es));
        tvKr.setText(getString(R.string.KR));
        tvLanguage.setText(getResources().getString(R.string.language));
        esAnimotion = (ImageView) findViewById(R.id.esAnimotion);
        enAnimotion = (ImageView) findViewById(R.id.enAnimotion);
        cnAnimotion = (ImageView) findViewById(R.id.cnAnimotion);
        krAnimotion = (ImageView) findViewById(R.id.krAnimotion);

        esAnimotion.setOnClickListener(this);
        enAnimotion.setOnClickListener(this);
        cnAnimotion.setOnClickListener(this);
        krAnimotion.setOnClickListener(this);

        // Has to come after the four ImageViews are bound, because the animation helpers use them.
        readLanguage();
    }

    private void readLanguage() {
        // Uses the same codes as switchLanguage. A code that matches no case leaves every image on
        // its layout default.
        switch (language) {
            case "en":
                englishAnimotion();
                break;
            case "zh":
                chineseAnimotion();
                break;
            case "ko":
                koreaAnimotion();
                break;
            case "es":
                spanishAimotion();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For example, tapping esAnimotion animates the Spanish image and gives the other
            // three bj_icon. It then applies es_ES, stores "es", calls changeLanguage, and posts
            // ("changeLanguage", "es").
            case R.id.enAnimotion:
                englishAnimotion();
                krAnimotion.setImageResource(R.mipmap.bj_icon);
                cnAnimotion.setImageResource(R.mipmap.bj_icon);
                esAnimotion.setImageResource(R.mipmap.bj_icon);
                // Updates and stores the locale before the DAO call and the event, so both run
                // with the new configuration already in place.
                switchLanguage("en");
                programDao.changeLanguage();
                EventS.post(new Event("changeLanguage", "en"));
                // Runs last, after the configuration has changed, so getString returns the new
                // language.
                reSet();

                break;
            case R.id.esAnimotion:
                spanishAimotion();
                krAnimotion.setImageResource(R.mipmap.bj_icon);
                cnAnimotion.setImageResource(R.mipmap.bj_icon);
                enAnimotion.setImageResource(R.mipmap.bj_icon);

                switchLanguage("es");
                programDao.changeLanguage();

                EventS.post(new Event("changeLanguage", "es"));
                reSet();


                break;
            case R.id.cnAnimotion:
                chineseAnimotion();
                krAnimotion.setImageResource(R.mipmap.bj_icon);
                esAnimotion.setImageResource(R.mipmap.bj_icon);
                enAnimotion.setImageResource(R.mipmap.bj_icon);
                switchLanguage("zh");

                programDao.changeLanguage();

                EventS.post(new Event("changeLanguage", "zh"));
                reSet();


                break;
            case R.id.krAnimotion:
                koreaAnimotion();
                esAnimotion.setImageResource(R.mipmap.bj_icon);
                cnAnimotion.setImageResource(R.mipmap.bj_icon);
                enAnimotion.setImageResource(R.mipmap.bj_icon);
                switchLanguage("ko");
                programDao.changeLanguage();
                EventS.post(new Event("changeLanguage", "ko"));
                reSet();

                break;
        }
    }

    /**
     * The cast works only if bj_blue_animotion inflates to an AnimationDrawable. The isRunning
     * check keeps an animation that is already running from starting again.
     */
    private void koreaAnimotion() {
        krAnimotion.setImageResource(R.drawable.bj_blue_animotion);
        krAnimotionDrawable = (AnimationDrawable) krAnimotion.getDrawable();
        if (!krAnimotionDrawable.isRunning())
            krAnimotionDrawable.start();
    }

    private void englishAnimotion() {
        enAnimotion.setImageResource(R.drawable.bj_blue_animotion);
        enAnimotionDrawable = (AnimationDrawable) enAnimotion.getDrawable();
        if (!enAnimotionDrawable.isRunning())
            enAnimotionDrawable.start();
    }

    private void spanishAimotion() {
        esAnimotion.setImageResource(R.drawable.bj_blue_animotion);
        esAnimationDrawable = (AnimationDrawable) esAnimotion.getDrawable();
        if (!esAnimationDrawable.isRunning())
            esAnimationDrawable.start();
    }

    private void chineseAnimotion() {
        cnAnimotion.setImageResource(R.drawable.bj_blue_animotion);
        cnAnimotionDrawable = (AnimationDrawable) cnAnimotion.getDrawable();
        if (!cnAnimotionDrawable.isRunning())
            cnAnimotionDrawable.start();
    }

}
