/*
 * Screen for one seat program. It shows the program's icon and title, opens detail pages for four
 * areas, sends pause, power and air-massage/stretch orders through the shared CozziaDataProcessor,
 * and saves the program through ProgramDao. The activity registers itself as the processor's data
 * and connection listener. Device callbacks either write into the CustomProgram loaded in initView
 * or post numbered messages to BleHandler, which updates the views and the isPower/isPause fields.
 * None of the click handlers set isPower, isPause or the switches' checked state; those change
 * only when the device reports back. onCreate must run initView before proLoadData and setData,
 * because both use the views initView looks up, and isInitOk makes the data callbacks ignore
 * reports until that setup has finished.
 */
package com.brinevan.cozzia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.alertView.AlertView;
import com.brinevan.cozzia.alertView.OnItemClickListener;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.StateCode;
import com.brinevan.cozzia.evenbus.Event;
import com.brinevan.cozzia.evenbus.EventS;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.switchButton.SwitchButton;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.ref.WeakReference;

@SuppressLint("WrongConstant")
public class MessageSecActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnDragListener {

    private static final String TAG = MessageSecActivity.class.getCanonicalName();
    /**
     * Request code passed to startActivityForResult when opening MessageThirdActivity.
     */
    private static final int REQUEST_CODE = 2;
    /**
     * Value written to the program's air-massage field on save: 1 for air massage, 2 for stretch,
     * 0 for neither.
     */
    private int airProgramSelected = 0;
    private String titleBar;
    private ImageView iconRound;
    /**
     * csOrderNum selects the program row in ProgramDao and picks the icon in setData; isAddNumber
     * is only passed on to MessageThirdActivity.
     */
    private int csOrderNum, isAddNumber;
    private ImageView power;
    /**
     * Set only by BleHandler messages 1, 2 and 21, so it mirrors the last power state the device
     * reported and starts false.
     */
    private boolean isPower;
    private TextView tvRecline, tvLumber, tvHeat, tvHealth_Motion, tvAirMessage, tvStretch;
    private ImageView pause, pauseCheck;
    private SwitchButton airSwitchBtn, stretchBtn;
    /**
     * Mirrors the device's reported pause state; it is flipped only inside BleHandler cases 3 and
     * 4, after the isPause callback.
     */
    private boolean isPause;
    private TitleBar bar;
    private String titleBarName;
    private ProgramDao programDao;
    private ImageView bj_heat, bj_recline, bj_lumber, bj_motion;
    private ImageView iconBackagoundCheck;
    /**
     * Below 6 the title comes from a string resource looked up from titleBar; from 6 up the raw
     * titleBar text is shown.
     */
    private int itemPosition;
    /**
     * Loaded once in initView and then changed in place by the device callbacks, so saveProgram
     * writes both the switch choice and the latest reported angles, heat and timer values.
     */
    private CustomProgram customProgram;
    private CozziaDataProcessor cozziaDataProcessor;
    private BleHandler bleHandler;
    /**
     * Turned on only at the end of onCreate; most listener callbacks drop reports that arrive
     * before then, because the views and customProgram may not yet be set.
     */
    private boolean isInitOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_message_sec);
        // -1 is the default when the extra is missing; setData then leaves the icon unchanged,
        // because -1 matches none of the cases 1 to 5.
        csOrderNum = getIntent().getIntExtra("csOrderNum", -1);
        // Defaults to 1 when the caller sends no extra.
        isAddNumber = getIntent().getIntExtra("isAddNumber", 1);
        titleBar = getIntent().getStringExtra("titleBarName");
        programDao = new ProgramDao(MessageSecActivity.this);
        // Defaults to 0, so a missing extra takes the resource-lookup path for the title.
        itemPosition = getIntent().getIntExtra("itemPosition", 0);
        programDao.queryCustomProgram(csOrderNum);
        // Resolves the localized title before initTitile uses titleBarName; for positions 6 and up
        // titleBarName stays null and titleBar is used instead.
        if (itemPosition < 6) {
            titleBarName = getResources().getString(BleOrderGetUtil.getSrcRes(titleBar));
            Log.e("Nameee111", titleBar + "===");
        }

        initTitile();
        initView();
        proLoadData();
        setData();
        // Registers for EventS events such as the language change handled in onEvent; onDestroy
        // undoes this.
        EventS.register(this);
        isInitOk = true;
        // Runs after isInitOk is set; by then bar already exists because initTitile ran earlier in
        // onCreate.
        titleInflateFinish();
    }

    private void titleInflateFinish() {
        // The observer is tied to this activity's lifecycle, so it stops receiving when the
        // activity is destroyed; every "inflate_finish" post hides the title bar's add button
        // again.
        LiveDataBus.get().with("inflate_finish", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        bar.setAddShow(false);
                    }
                });
    }


    private void proLoadData() {
        // Reads a fresh copy from the database, separate from the customProgram field, only to set
        // the initial state of the two switches.
        CustomProgram customProgram = programDao.queryCustomProgram(csOrderNum);
        if (null != customProgram) {
            // The stored code maps to at most one switch on; any value other than 0, 1 or 2 leaves
            // both switches as the layout set them.
            switch (customProgram.getAirMassage()) {
                case 0://无
                    airSwitchBtn.setChecked(false);
                    stretchBtn.setChecked(false);
                    break;
                case 1://msg
                    airSwitchBtn.setChecked(true);
                    stretchBtn.setChecked(false);
                    break;
                case 2://str
                    airSwitchBtn.setChecked(false);
                    stretchBtn.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    public void saveProgram(View view) {
        // Asks for confirmation; the save runs only in the item callback, so dismissing the dialog
        // without choosing saves nothing.
        new AlertView(null, getString(R.string.sava), getString(R.string.no), new String[]{getString(R.string.yes)}, null, MessageSecActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Any position other than -1 saves.
                if (position != -1) {
                    if (null != customProgram) {
                        // Air massage takes priority: if both switches are checked the stored
                        // value is 1, not 2.
                        if (airSwitchBtn.isChecked()) {
                            airProgramSelected = 1;
                        } else if (stretchBtn.isChecked()) {
                            airProgramSelected = 2;
                        } else {
                            airProgramSelected = 0;
                        }
                        customProgram.setAirMassage(airProgramSelected);
                    }

                    // Writes the whole customProgram, including fields that waitPower, partsAngle,
                    // partsHot and the other callbacks filled in since the screen opened.
                    programDao.upDateProgram(customProgram);
                }
            }
        }).show();
    }

    private void initTitile() {
        // The TitleBar fragment is configured before it is added; commit() schedules the add
        // rather than running it at once.
        bar = new TitleBar();
        bar.showBackButton(true).setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //根据划入位置判断要显示的标题
        if (itemPosition < 6) {
            bar.showTitle(true).setTitle(titleBarName);
        } else {
            bar.showTitle(true).setTitle(titleBar);
        }
        // Places the fragment in the R.id.titleBar container of activity_message_sec, so
        // setContentView must already have run.
        getSupportFragmentManager().beginTransaction().add(R.id.titleBar, bar).commit();


    }

    public void InitSystemBar(boolean isStatus) {
        // The translucent flag is applied only on KitKat and newer; the tint below is set up on
        // every version.
        if (isStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
        }
        // Tints the status bar with R.color.clear through SystemBarTintManager.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the window's other flags
            // as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Coming back to a dead link (DISCONNECTED, also handled in stateChange) closes the screen.
     * Otherwise the listeners are taken back, since another screen may have replaced them on the
     * shared processor while this one was hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (BleManager.getInstance().getConnState() == BleManager.DISCONNECTED) {
            finish();
        } else {
            cozziaDataProcessor.setDataListener(this);
            cozziaDataProcessor.setConnStateListener(this);
        }
    }

    private void initView() {
        bleHandler = new BleHandler(this);
        // This instance is the one the callbacks change and saveProgram writes back.
        customProgram = programDao.queryCustomProgram(csOrderNum);
        findViewById(R.id.messageSecType1).setOnClickListener(this);
        findViewById(R.id.linearLayoutLumber).setOnClickListener(this);
        findViewById(R.id.linearLayoutHeat).setOnClickListener(this);
        findViewById(R.id.linearLayoutHealthMotion).setOnClickListener(this);
        iconRound = (ImageView) findViewById(R.id.iconRound);
        iconBackagoundCheck = (ImageView) findViewById(R.id.iconBackagoundCheck);
        airSwitchBtn = (SwitchButton) findViewById(R.id.airSwitchBtn);
        stretchBtn = (SwitchButton) findViewById(R.id.stretchSwitchBtn);
        // The processor is a process-wide singleton, so registering here replaces whatever
        // listener another screen had set.
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        cozziaDataProcessor.setDataListener(this);
        cozziaDataProcessor.setConnStateListener(this);
        // Dragging is disabled on both switches; changes go through onDrag, which sends an order
        // instead of flipping the switch locally.
        airSwitchBtn.setCanBeDrag(false);
        stretchBtn.setCanBeDrag(false);
        airSwitchBtn.setOnDragListener(this);
        stretchBtn.setOnDragListener(this);
        tvAirMessage = (TextView) findViewById(R.id.tvAirMessage);
        tvStretch = (TextView) findViewById(R.id.tvStretch);

        tvRecline = (TextView) findViewById(R.id.tvRecline);
        tvLumber = (TextView) findViewById(R.id.tvLumber);
        tvHealth_Motion = (TextView) findViewById(R.id.tvHealth_Motion);
        tvHeat = (TextView) findViewById(R.id.tvHeat);
        findViewById(R.id.setting).setOnClickListener(this);
        power = (ImageView) findViewById(R.id.power);
        power.setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        pauseCheck = (ImageView) findViewById(R.id.pauseCheck);
        pause = (ImageView) findViewById(R.id.pause);
        bj_recline = (ImageView) findViewById(R.id.bj_recline);
        bj_lumber = (ImageView) findViewById(R.id.bj_lumber);
        bj_heat = (ImageView) findViewById(R.id.bj_heat);
        bj_motion = (ImageView) findViewById(R.id.bj_motion);
        ImageView home = (ImageView) findViewById(R.id.icon_home);
        home.setOnClickListener(this);

    }

    private void setData() {
        // Every screen starts unpaused; case 3 of BleHandler switches to the paused look only when
        // the device reports a pause.
        isPause = false;
        power.setImageResource(R.mipmap.icon_close_tab);
        airSwitchBtn.setCheckedColor(getResources().getColor(R.color.cyan));
        stretchBtn.setCheckedColor(getResources().getColor(R.color.cyan));
        // Built-in programs 1 to 5 use fixed images; any other value below 6 matches no case and
        // keeps the layout's image.
        if (csOrderNum < 6) {
            switch (csOrderNum) {
                case 1: {
                    iconRound.setImageResource(R.mipmap.icon_zero_bigbig);

                }
                break;
                case 2: {
                    iconRound.setImageResource(R.mipmap.icon_nap_bigbig);

                }
                break;
                case 3: {
                    iconRound.setImageResource(R.mipmap.icon_tv_bigbig);
                }
                break;
                case 4: {
                    iconRound.setImageResource(R.mipmap.icon_massage_bigbig);
                }
                break;
                case 5: {
                    iconRound.setImageResource(R.mipmap.icon_stretch_bigbig);
                }
                break;
                default:
                    break;
            }
        } else {
            // For numbers 6 and up the image comes from the program's stored big-icon id, mapped
            // through BleOrderGetUtil.getSrcbigRes.
            String srcId = programDao.queryCustomProgram(csOrderNum).getSrcBigId();
            int srcRes = BleOrderGetUtil.getSrcbigRes(srcId);
            iconRound.setImageResource(srcRes);
        }
    }

    /**
     * Reloads the title and the labels from resources, so text set in code follows the new locale.
     */
    private void reset() {
        if (itemPosition < 6) {
            titleBarName = getResources().getString(BleOrderGetUtil.getSrcRes(titleBar));
            bar.showTitle(true).setTitle(titleBarName);
        } else {
            bar.showTitle(true).setTitle(titleBar);
        }
        tvAirMessage.setText(getResources().getString(R.string.airMessage));
        tvStretch.setText(getResources().getString(R.string.stretch));

        tvRecline.setText(getResources().getString(R.string.Recline));
        tvLumber.setText(getResources().getString(R.string.Lumber));
        tvHeat.setText(getResources().getString(R.string.Heat));
        tvHealth_Motion.setText(getResources().getString(R.string.Health_Motion));
    }


    @SuppressLint("NewApi")
    public void onEvent(Event event) {
        // Each language branch calls reset, so the screen refreshes on any "changeLanguage" event
        // whatever the language value.
        if ("changeLanguage".equals(event.tag)) {
            String language = (String) event.params[0];
            if ("en".equals(language)) {
                reset();
            } else if ("zh".equals(language)) {
                reset();
            } else if ("ko".equals(language)) {
                reset();
            } else {
                reset();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops EventS delivery; the LiveDataBus observer is removed through the lifecycle
        // instead.
        EventS.unregister(this);
    }


    /**
     * Gate for the four detail rows: returns false with a "power on" alert when the device is off,
     * returns false silently when paused, and returns true otherwise.
     */
    private boolean judgeState() {
        if (!isPower) {
            new AlertView(null, getString(R.string.powerOn), null, new String[]{getString(R.string.OK)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                }
            }).show();
            return false;
        } else {
            if (isPause) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        // Built before the switch, but only used when one of the four detail rows passes
        // judgeState; every other id returns early.
        Intent intent = new Intent(MessageSecActivity.this, MessageThirdActivity.class);
        switch (v.getId()) {
            // The four rows differ only in the "type" extra (0 to 3); each falls through to the
            // common code after the switch that adds the program number and title.
            case R.id.messageSecType1: {
                if (!judgeState()) {
                    return;
                } else {
                    intent.putExtra("type", 0);
                }
            }
            break;
            case R.id.linearLayoutLumber: {
                if (!judgeState()) {
                    return;
                } else {
                    intent.putExtra("type", 1);
                }
            }
            break;
            case R.id.linearLayoutHeat: {
                if (!judgeState()) {
                    return;
                } else {
                    intent.putExtra("type", 2);
                }
            }
            break;
            case R.id.linearLayoutHealthMotion: {
                if (!judgeState()) {
                    return;
                } else {
                    intent.putExtra("type", 3);
                }
            }
            break;
            case R.id.icon_home:
                finish();
                return;
            // The settings screen cannot be opened while paused.
            case R.id.setting:
                if (!isPause) {
                    startActivity(new Intent(MessageSecActivity.this, SettingActivity.class));
                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_out);
                }

                return;
            case R.id.pause:
                // Sends the "0201" order when currently paused and "0200" otherwise, tagged "02";
                // isPause changes only when the device answers through the isPause callback.
                if (isPause) {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0201"), true, "02");
                } else {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0200"), true, "02");
                }
                return;
            case R.id.power:
                // While not paused, the "0101" order tagged "01" is written whatever isPower is;
                // the power state itself is updated by switchStatus.
                if (!isPause) {
                    if (isPower) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0101"), true, "01");
                    } else {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0101"), true, "01");
                    }
                }
                return;
        }
        // Passes the same program number and title on, so the detail page works on the same
        // program as this screen.
        intent.putExtra("csOrderNum", csOrderNum);
        intent.putExtra("isAddNumber", isAddNumber);
        // Sends the resolved resource title for positions below 6 and the raw titleBar text
        // otherwise, matching what initTitile shows.
        if (itemPosition < 6) {
            intent.putExtra("titleBarName", titleBarName);
        } else {
            intent.putExtra("titleBarName", titleBar);
        }
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_out);

    }

    @Override
    public void onDrag(SwitchButton view) {
        // With power off only the alert is shown and no order is sent.
        if (!isPower) {
            new AlertView(null, getString(R.string.powerOn), null, new String[]{getString(R.string.OK)}, null, MessageSecActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                }
            }).show();
        } else {
            switch (view.getId()) {
                case R.id.airSwitchBtn: {
                    // The order is chosen from the switch's checked state when this is called:
                    // checked air sends "0E00", unchecked sends "0E01"; the switch then follows
                    // the device through BleHandler cases 6 to 8.
                    if (airSwitchBtn.isChecked()) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0E00"), true, "0E");
                    } else {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0E01"), true, "0E");

                    }
                    break;
                }
                case R.id.stretchSwitchBtn: {
                    // Same pattern for stretch: checked sends "0F00", unchecked "0F01", both
                    // tagged "0F".
                    if (stretchBtn.isChecked()) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0F00"), true, "0F");
                    } else {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0F01"), true, "0F");
                    }
                    break;
                }
            }
        }
    }


    /**
     * Paused look: grays the four area badges, both switches and the large round background, and
     * disables them; called from BleHandler case 3 only on a change to paused.
     */
    public void changeUIPause() {
        bj_heat.setImageResource(R.mipmap.bj_small_gray);
        bj_recline.setImageResource(R.mipmap.bj_small_gray);
        bj_lumber.setImageResource(R.mipmap.bj_small_gray);
        bj_motion.setImageResource(R.mipmap.bj_small_gray);
        airSwitchBtn.setCheckedColor(Color.GRAY);
        stretchBtn.setCheckedColor(Color.GRAY);
        iconBackagoundCheck.setImageResource(R.mipmap.bj_bigbjg_gray);
        bj_heat.setEnabled(false);
        bj_recline.setEnabled(false);
        bj_motion.setEnabled(false);
        bj_lumber.setEnabled(false);
        airSwitchBtn.setEnabled(false);
        stretchBtn.setEnabled(false);
        iconBackagoundCheck.setEnabled(false);


    }


    /**
     * Undoes changeUIPause. The switch colors follow their checked state, cyan when on and
     * text_gray when off. The three area badges go back to bj_small whatever their feature state
     * is, until the next report through messages 18, 29 or 30 sets them again.
     */
    public void changeUISatart() {
        bj_heat.setImageResource(R.mipmap.bj_small);
        bj_recline.setImageResource(R.mipmap.bj_small);
        bj_lumber.setImageResource(R.mipmap.bj_small);
        bj_motion.setImageResource(R.mipmap.bj_small);
        iconBackagoundCheck.setImageResource(R.mipmap.bj_round_blue);
        if (airSwitchBtn.isChecked()) {
            airSwitchBtn.setCheckedColor(getResources().getColor(R.color.cyan));
        } else {
            airSwitchBtn.setCheckedColor(getResources().getColor(R.color.text_gray));

        }
        if (stretchBtn.isChecked()) {
            stretchBtn.setCheckedColor(getResources().getColor(R.color.cyan));
        } else {
            stretchBtn.setCheckedColor(getResources().getColor(R.color.text_gray));

        }

        bj_heat.setEnabled(true);
        bj_recline.setEnabled(true);
        bj_motion.setEnabled(true);
        bj_lumber.setEnabled(true);
        airSwitchBtn.setEnabled(true);
        stretchBtn.setEnabled(true);

        iconBackagoundCheck.setEnabled(true);

    }


    @Override
    public void airProgramSelected(String which) {
        // Maps the reported program name to a handler message: "Stretch" to 7, "Air Massage" to 6,
        // "none" to 8; any other string is ignored.
        if (isInitOk) {
            if ("Stretch".equals(which)) {
                bleHandler.obtainMessage(7).sendToTarget();
            } else if ("Air Massage".equals(which)) {
                bleHandler.obtainMessage(6).sendToTarget();
            } else if ("none".equals(which)) {
                bleHandler.obtainMessage(8).sendToTarget();
            }
        }
    }

    @Override
    public void isPause(boolean isPause) {
        if (isInitOk) {
            // Posts only on a real change, so repeated reports of the same state do not redraw the
            // screen.
            if (isPause != this.isPause) {
                if (isPause) {
                    bleHandler.obtainMessage(3).sendToTarget();
                } else {
                    bleHandler.obtainMessage(4).sendToTarget();
                }
            }
        }
    }


    @Override
    public void stateChange(int newState) {
        // Not gated by isInitOk; any DISCONNECTED report posts message 21, which closes the
        // screen.
        if (newState == BleManager.DISCONNECTED) {
            bleHandler.obtainMessage(21).sendToTarget();
        }
    }


    @Override
    public void switchStatus(boolean ON_OFF) {
        if (isInitOk) {
            // Only a change from the stored isPower posts a message: 1 for on, 2 for off, which
            // also closes the screen.
            if (ON_OFF != isPower) {
                if (ON_OFF) {
                    bleHandler.obtainMessage(1).sendToTarget();
                } else {
                    bleHandler.obtainMessage(2).sendToTarget();
                }
            }
        }
    }


    @Override
    public void hotState(boolean isOpen) {
        if (isInitOk) {
            // The heat-open flag travels as the message object; case 29 unboxes it.
            bleHandler.obtainMessage(29, isOpen).sendToTarget();
        }
    }


    @Override
    public void smartState(boolean isClose) {
        if (isInitOk) {
            // Inverted before posting, so a report of isClose true grays the motion badge in case
            // 30.
            bleHandler.obtainMessage(30, !isClose).sendToTarget();
        }
    }


    @Override
    public void waitPower(int powerLevel) {
        if (isInitOk) {
            // The level is stored as reported, while the badge only needs on/off: for example
            // level 3 posts true and level 0 posts false to case 18.
            customProgram.setWaitPower(powerLevel);
            bleHandler.obtainMessage(18, powerLevel != 0).sendToTarget();

        }
    }


    @Override
    public void SmartMotionTime(int minute) {
        if (isInitOk) {
            // Only stored in customProgram; nothing on screen changes until the program is saved.
            customProgram.setSmartMotion(minute);
        }
    }


    @Override
    public void SmartSittingTime(int hour) {
        if (isInitOk) {
            // Stored like SmartMotionTime, with no view update.
            customProgram.setSmartSitting(hour);
        }
    }


    /**
     * Only the head, back and leg angle parts are stored; any other code is ignored.
     */
    @Override
    public void partsAngle(int partCode, byte angle) {
        if (isInitOk) {
            switch (partCode) {
                case ANGLE_PARTS_HEAD:
                    customProgram.setHeadAngle(angle);
                    break;
                case ANGLE_PARTS_BACK:
                    customProgram.setBackAngle(angle);
                    break;
                case ANGLE_PARTS_LEG:
                    customProgram.setLegAngle(angle);
                    break;
            }
        }
    }

    /**
     * Waist, back and leg heat are stored as 1 or 0; any other code is ignored.
     */
    @Override
    public void partsHot(int partCode, boolean isHot) {
        if (isInitOk) {
            int hotInt;
            // For example, isHot true for HOT_PARTS_BACK stores 1 through setBackHot.
            if (isHot) {
                hotInt = 1;
            } else {
                hotInt = 0;
            }
            switch (partCode) {
                case HOT_PARTS_WAIST:
                    customProgram.setWaistHot(hotInt);
                    break;
                case HOT_PARTS_BACK:
                    customProgram.setBackHot(hotInt);
                    break;
                case HOT_PARTS_LEG:
                    customProgram.setLegtHot(hotInt);
                    break;
            }
        }

    }

    @Override
    public void hotLevel(int hotLevel) {
        if (isInitOk) {
            // Stored only; saved with the rest of customProgram in saveProgram.
            customProgram.setHotLevel(hotLevel);
        }
    }

    @Override
    public void hotTotalTime(float hour) {
        if (isInitOk) {
            // The float hour value is stored as reported.
            customProgram.setHotTime(hour);
        }
    }

    /**
     * Created in initView from onCreate, so with the no-argument Handler constructor it runs
     * messages on the main thread's looper, where the view changes below are made.
     */
    private static class BleHandler extends Handler {

        /**
         * A weak reference keeps queued messages from holding a finished activity in memory;
         * messages that arrive after it is collected are dropped by the null check.
         */
        WeakReference<MessageSecActivity> activityWeakReference;

        BleHandler(MessageSecActivity messageSecActivity) {
            activityWeakReference = new WeakReference<MessageSecActivity>(messageSecActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageSecActivity messageSecActivity = activityWeakReference.get();
            if (null != messageSecActivity) {
                switch (msg.what) {
                    case 1: {
                        messageSecActivity.isPower = true;
                        messageSecActivity.power.setImageResource(R.mipmap.icon_close_tab);
                    }
                    break;
                    case 2: {
                        // A power-off report resets the global current program number to -1 and
                        // leaves this screen.
                        messageSecActivity.isPower = false;
                        messageSecActivity.power.setImageResource(R.mipmap.icon_close_origin_tab);
                        StateCode.CURRENT_PROGRAM_NUM = -1;
                        messageSecActivity.finish();
                    }
                    break;
                    case 3:
                        messageSecActivity.pauseCheck.setVisibility(View.VISIBLE);
                        messageSecActivity.pause.setImageResource(R.mipmap.icon_start_tab);
                        // The icons are set on every report, but the gray-out runs only on the
                        // transition, so changeUIPause is not repeated.
                        if (!messageSecActivity.isPause) {
                            messageSecActivity.isPause = true;
                            messageSecActivity.changeUIPause();
                        }
                        break;
                    case 4:
                        messageSecActivity.pauseCheck.setVisibility(View.INVISIBLE);
                        messageSecActivity.pause.setImageResource(R.mipmap.icon_stop_tab);
                        // Restores the full UI only when moving out of the paused state.
                        if (messageSecActivity.isPause) {
                            messageSecActivity.isPause = false;
                            messageSecActivity.changeUISatart();
                        }
                        break;

                    // Cases 6 to 8 set both switches so that at most one is checked, matching the
                    // single program the device reported.
                    case 6:
                        messageSecActivity.airSwitchBtn.setChecked(true);
                        messageSecActivity.stretchBtn.setChecked(false);
                        break;
                    case 7:
                        messageSecActivity.airSwitchBtn.setChecked(false);
                        messageSecActivity.stretchBtn.setChecked(true);
                        break;
                    case 8:
                        messageSecActivity.airSwitchBtn.setChecked(false);
                        messageSecActivity.stretchBtn.setChecked(false);
                        break;
                    case 18:
                        // The badge is normal only when the feature is on and the screen is not
                        // paused; a paused screen always shows gray.
                        if ((boolean) msg.obj && !messageSecActivity.isPause) {
                            messageSecActivity.bj_lumber.setImageResource(R.mipmap.bj_small);
                        } else {
                            messageSecActivity.bj_lumber.setImageResource(R.mipmap.bj_small_gray);
                        }
                        break;
                    // Disconnect shows a notice, clears power and program state, then closes this
                    // screen.
                    case 21: {
                        Toast.makeText(messageSecActivity, messageSecActivity.getString(R.string.device_disconn), Toast.LENGTH_SHORT).show();
                        StateCode.CURRENT_PROGRAM_NUM = -1;
                        messageSecActivity.isPower = false;
                        messageSecActivity.power.setImageResource(R.mipmap.icon_close_origin_tab);
                        messageSecActivity.finish();
                    }
                    break;
                    case 29:
                        // Same rule as case 18, applied to the heat badge.
                        if ((boolean) msg.obj && !messageSecActivity.isPause) {
                            messageSecActivity.bj_heat.setImageResource(R.mipmap.bj_small);
                        } else {
                            messageSecActivity.bj_heat.setImageResource(R.mipmap.bj_small_gray);
                        }

                        break;
                    case 30:
                        // Same rule for the motion badge; msg.obj already holds the inverted
                        // isClose from smartState.
                        if ((boolean) msg.obj && !messageSecActivity.isPause) {
                            messageSecActivity.bj_motion.setImageResource(R.mipmap.bj_small);
                        } else {
                            messageSecActivity.bj_motion.setImageResource(R.mipmap.bj_small_gray);
                        }

                        break;
                }
            }
        }
    }
}
