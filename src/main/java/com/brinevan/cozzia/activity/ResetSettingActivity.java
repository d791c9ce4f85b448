/*
 * Shows one of two settings panels, chosen by the int extra "type": 0 (or absent) opens a yes/no
 * panel that resets the stored programs through ProgramDao, and 1 opens a panel for picking a 15
 * or 30 minute program time. The string extra "message" fills the header text, though the reset
 * panel replaces it with a fixed resource string. In the time panel, a pick from SetTimerWheel
 * updates the label and BleOrderGetUtil.PROGRAMTIME at once, and onDestroy writes the label to the
 * "CustomProgram" preferences, which showAirMessageTimer reads back next time. Tapping the header
 * counts down taps and shows the app version on the sixth quick tap.
 */
package com.brinevan.cozzia.activity;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.cozzia.AppConstants;
import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.dialogWheel.SetTimerWheel;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 设置界面
 */
public class ResetSettingActivity extends BaseActivity implements View.OnClickListener{

    private TextView resetMessage;
    private LinearLayout linearLayoutRestSetting;
    private LinearLayout linearLayoutAirmessageTimer;
    private ImageView no;//重新配置否
    private ImageView yes;//重新配置是
    private String message;
    private TitleBar bar;
    private Button setAirMessageTimer;
    private ArrayList<Data> timeData;//时间
    private TextView showSetAirMessageTimer;
    /**
     * Read from the intent in onCreate with default 0, so a missing extra opens the reset panel;
     * onDestroy checks it again to decide whether to save the time.
     */
    int type;//两种情况标识，0标识重置，1标识时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_reset_setting);
        message = getIntent().getStringExtra("message");
        type = getIntent().getIntExtra("type",0);
        initData();
        initTitle();
        initView();
        titleInflateFinish();
    }

    private void titleInflateFinish(){
        // Each "inflate_finish" post, delivered only while this activity's lifecycle is active,
        // hides the title bar's add control, so this screen shows only the title and back button.
        LiveDataBus.get().with("inflate_finish", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                bar.setAddShow(false);
            }
        });
    }


    /**
     * 全透状态栏
     */
    @SuppressWarnings("ResourceAsColor")
    public void InitSystemBar(boolean isStatus) {
        // The translucent flag exists only from KitKat on; the tint manager below still runs on
        // every version and paints the status bar area with the clear color.
        if (isStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);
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
            // OR-ing adds only the translucent-status bit and keeps the other window flags; the
            // else branch clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initData() {

        // The names must start with two digits of minutes, because showTimer parses the first two
        // characters of the chosen name.
        timeData=new ArrayList<>();
        timeData.add(new Data(0,"15 min"));
        timeData.add(new Data(1,"30 min"));

    }

    private void initTitle() {
        bar = new TitleBar();
        bar.showTitle(true).setTitle(getString(R.string.setting)).showBackButton(true);
        getSupportFragmentManager().beginTransaction().add(R.id.titleBar, bar).commit();
    }

    private void initView() {

        resetMessage = (TextView) findViewById(R.id.resetMessage);
        linearLayoutRestSetting = (LinearLayout) findViewById(R.id.linearLayoutRestSetting);
        linearLayoutAirmessageTimer = (LinearLayout) findViewById(R.id.linearLayoutAirmessageTimer);
        no = (ImageView) findViewById(R.id.bj_red_icon_no);
        yes = (ImageView) findViewById(R.id.bj_red_icon_yes);
        // Shows the caller's text first; showResetView overwrites it with a fixed string whenever
        // type is not 1.
        resetMessage.setText(message);

        if(type==1){
            showAirMessageTimer();
        }else {
            showResetView();
        }
        // Registered for both panels, so the version countdown works whichever panel is shown.
        resetMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisplaySettingButton();
            }
        });

    }

    private void showResetView() {
        linearLayoutRestSetting .setVisibility(View.VISIBLE);
        linearLayoutAirmessageTimer.setVisibility(View.GONE);

        no.setOnClickListener(this);
        yes.setOnClickListener(this);

        resetMessage.setText(getResources().getString(R.string.reset_all_setting));
    }

    private void showAirMessageTimer() {
        linearLayoutRestSetting .setVisibility(View.GONE);
        linearLayoutAirmessageTimer.setVisibility(View.VISIBLE);
        // Both fields look up the same view id, so the label updated by the wheel, the click
        // target and the text saved in onDestroy are one view.
        showSetAirMessageTimer= (TextView) findViewById(R.id.setAirMessageTimer);
        setAirMessageTimer= (Button) findViewById(R.id.setAirMessageTimer);
        setAirMessageTimer.setOnClickListener(this);
        SharedPreferences share=super.getSharedPreferences("CustomProgram",MODE_PRIVATE);
        // Falls back to "15 min" when no time has been saved yet, which matches the first entry in
        // timeData.
        String time=share.getString("time","15 min");
        setAirMessageTimer.setText(time);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bj_red_icon_no:
                // Swaps in the animation drawable and starts it unless it is already running; the
                // cast assumes bj_red_animotion is an animation drawable.
                no.setImageResource(R.drawable.bj_red_animotion);
                final AnimationDrawable animationDrawable = (AnimationDrawable) no.getDrawable();
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                // The "no" answer closes the screen without touching stored data.
                finish();
                break;
            case R.id.bj_red_icon_yes:
                yes.setImageResource(R.drawable.bj_red_animotion);
                final AnimationDrawable yesDrawable = (AnimationDrawable) yes.getDrawable();
                if (yesDrawable != null && !yesDrawable.isRunning()) {
                    yesDrawable.start();
                }
                //重置数据库中的模式
                ProgramDao mProgramDao = new ProgramDao(this);
                mProgramDao.resetSqlData();

                // Runs after resetSqlData returns, so the screen closes only once the reset call
                // has finished.
                finish();
                break;
            case R.id.setAirMessageTimer:
                showTimer();
                break;
        }

    }

    /**
     * 选择时间
     */
    private void showTimer() {

        // A new wheel is built on each tap from timeData; its listener updates the label and the
        // shared static PROGRAMTIME right away, while the preference is written only later in
        // onDestroy.
        SetTimerWheel mSetTimerWheel=new SetTimerWheel(this, timeData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(final Data data) {
                showSetAirMessageTimer.setText(data.getName());
                // Takes the first two characters as minutes, e.g. "15 min" gives 15 and "30 min"
                // gives 30; a name without two leading digits would throw NumberFormatException.
                BleOrderGetUtil.PROGRAMTIME= Integer.parseInt(data.getName().substring(0,2));
            }
        });
        mSetTimerWheel.show();
    }

    /**
     * 弹出当前app的版本信息
     */
    public void onDisplaySettingButton() {
        // With count starting at 5, taps one to five show "5" down to "1" remaining and lower
        // count to 0, so the sixth tap reaches this branch and shows the version.
        if(count == 0) {
            showToast(getInfo());
            // Cancelling the pending reset leaves count at 0, so every later tap keeps showing the
            // version.
            mHandler.removeCallbacks(mRunnable);
        } else {
            showToast("再点击" + count + "次显示当前版本");
            count--;
            mHandler.removeCallbacks(mRunnable);
            // Each tap restarts a 3000 ms timer; if no further tap comes in that time, mRunnable
            // sets count back to 5 and the countdown starts over.
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // showSetAirMessageTimer is assigned only in showAirMessageTimer, which runs only for type
        // 1, the same condition checked here.
        if(type==1) {
            //关闭activity时，保存自定义模式的时间
            SharedPreferences share = getSharedPreferences("CustomProgram", MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();
            editor.putString("time", showSetAirMessageTimer.getText().toString());
            editor.apply();
        }

    }

    private Handler mHandler = new Handler();
    /**
     * Taps still needed before the version appears; lowered by onDisplaySettingButton and restored
     * by mRunnable.
     */
    private int count = 5;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            count = 5;
        }
    };

    public void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the version name held in AppConstants, shown by the sixth tap.
     */
    public String getInfo(){return AppConstants.VERSION_NAME;}
}
