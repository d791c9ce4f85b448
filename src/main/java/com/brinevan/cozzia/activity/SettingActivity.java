/*
 * Lists the settings entries and routes each tap to a screen: the air message timer and reset
 * entries both open ResetSettingActivity with a "type" extra of 1 or 0 and the entry's trimmed
 * text as "message", the manual entry opens PDFshowActivity with its label as title, and the
 * language entry opens LanguageActivity. It is registered with EventS from onCreate to onDestroy,
 * and a "changeLanguage" event makes reset reload every label and the title from resources, so the
 * open screen follows the new language without being recreated.
 */
package com.brinevan.cozzia.activity;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinevan.cozzia.Log.FLog;
import com.brinevan.cozzia.R;
import com.brinevan.cozzia.evenbus.Event;
import com.brinevan.cozzia.evenbus.EventS;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView airMessageTimer;//气氛时间
    private TextView produceRegistration;//产品注册
    private TextView menul;//说明书
    TextView resetSetting;
    private TitleBar bar;
    private TextView language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_setting);
        initTitle();
        initView();

        // Pairs with unregister in onDestroy; between the two calls onEvent receives the
        // language-change events.
        EventS.register(this);
        titleInflateFinish();
    }

    private void titleInflateFinish(){
        LiveDataBus.get().with("inflate_finish", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Hides the title bar's add control on every "inflate_finish" post while this
                // activity is active.
                bar.setAddShow(false);
            }
        });
    }
    /**
     * 全透状态栏
     */
    @SuppressWarnings("ResourceAsColor")
    public void InitSystemBar(boolean isStatus) {
        // The translucent flag exists only from KitKat on; the tint manager below runs on every
        // version and paints the status bar area with the clear color.
        if (isStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventS.unregister(this);
    }

    /**
     * 全透状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR-ing sets only the translucent-status bit and keeps the other window flags; the
            // else branch clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }




    private void initTitle() {
        bar = new TitleBar();
        bar.showTitle(true).setTitle(getString(R.string.setting)).showBackButton(true);
        getSupportFragmentManager().beginTransaction().add(R.id.titleBar, bar).commit();
    }

    private void initView() {

        // language is clicked through this listener, which is set before the field is assigned
        // below.
        findViewById(R.id.language).setOnClickListener(this);

        resetSetting = (TextView) findViewById(R.id.resetSetting);
        airMessageTimer = (TextView) findViewById(R.id.airMessageTimer);
        produceRegistration = (TextView) findViewById(R.id.produceRegistration);
        menul = (TextView) findViewById(R.id.menul);
        language= (TextView) findViewById(R.id.language);
        // These three views plus the language view are the click sources that reach onClick.
        menul.setOnClickListener(this);
        resetSetting.setOnClickListener(this);
        airMessageTimer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.airMessageTimer:
                // type 1 selects the time panel in ResetSettingActivity, and this entry's current
                // label becomes that screen's header.
                Intent intentAirMessageTimer =new Intent(this, ResetSettingActivity.class);
                intentAirMessageTimer.putExtra("type",1);
                intentAirMessageTimer.putExtra("message",airMessageTimer.getText().toString().trim());
                startActivity(intentAirMessageTimer);
                // Called right after startActivity so the custom enter and exit animations replace
                // the default transition.
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                break;
            case R.id.produceRegistration:

                break;
            case R.id.menul:
                // The PDF screen gets the manual entry's current label as its title, so the title
                // follows the active language.
                Intent intent =new Intent(SettingActivity.this,PDFshowActivity.class);
                intent.putExtra("title",menul.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);

                break;
            case R.id.resetSetting:

                Intent intentRest =new Intent(this, ResetSettingActivity.class);
                intentRest.putExtra("type",0);//两种模式，0重置，1时间
                // The reset panel replaces this message with its own string, so for type 0 only
                // the type extra decides what that screen shows.
                intentRest.putExtra("message",resetSetting.getText().toString().trim());
                startActivity(intentRest);
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                break;
            case R.id.language:
                startActivity(new Intent(this,LanguageActivity.class));
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                break;
        }
    }

    /**
     * Every branch calls reset, so any "changeLanguage" value, known or not, reloads the labels;
     * events with other tags are only logged.
     */
    public void onEvent(Event event){
        FLog.e("changeLanguage-----------"+event.params[0]);
        if ("changeLanguage".equals(event.tag) ) {
            // The cast assumes the first parameter of a "changeLanguage" event is a String.
            String language = (String) event.params[0];
            if("en".equals(language)){
                //切换到英文
                reset();
            }else if("zh".equals(language)){
                //切换到汉语
                reset();
            }else if("ko".equals(language)){
                //切换到韩语
                reset();
            }else {
                //切换到系统语言
                reset();
            }

        }

    }

    private void reset(){
        // getResources returns strings for the locale in effect now, so the language must already
        // be switched when the event arrives; the title is updated through the TitleBar fragment
        // added in initTitle.
        airMessageTimer.setText(getResources().getString(R.string.airMessageTimer));
        language.setText(getResources().getString(R.string.language));
        produceRegistration.setText(getResources().getString(R.string.produceRegistration));
        menul.setText(getResources().getString(R.string.menul));
        resetSetting.setText(getResources().getString(R.string.resetSetting));
        bar.showTitle(true).setTitle(getString(R.string.setting));
    }
}
