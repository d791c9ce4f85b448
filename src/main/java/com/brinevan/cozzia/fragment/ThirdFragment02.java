/*
 * Builds the heating-control screen: back, waist and leg heat switches plus temperature and timer
 * pickers. In add mode, picker choices only change button text, and switch changes hide or show
 * the temperature and timer controls. Otherwise, choices and switch drags are sent to the device
 * as single orders through the shared CozziaDataProcessor. Device state comes back through
 * synchroHotState, synchroTemprature and synchroTimer, which post numbered messages to BleHandler
 * so views change on the handler's looper. Those three methods do nothing until initView has set
 * isViewCreat, so onCreateView must run first.
 */
package com.brinevan.cozzia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.HexUtils;
import com.brinevan.cozzia.bluetooth.IDataParser;
import com.brinevan.cozzia.dialogWheel.SetTimerWheel;
import com.brinevan.cozzia.switchButton.SwitchButton;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThirdFragment02 extends BaseFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, SwitchButton.OnDragListener {
    private static final String TAG = ThirdFragment02.class.getCanonicalName();
    private View inflate;
    private LinearLayout tempreatureLayout;
    private LinearLayout timerLayout;
    private Button temprature;
    private Button timer;
    private CozziaDataProcessor cozziaDataProcessor;
    private ArrayList<Data> timeData;
    private ArrayList<Data> tempratureData;
    /**
     * One switch per heated part; ifAllHotClose reads all three checked states together to decide
     * whether the temperature and timer controls are visible.
     */
    private SwitchButton backHotswitchBtn, waistHotswitchBtn, legHotswitchBtn;
    /**
     * Created in initView; the synchro methods post message codes 9 to 17 to it instead of
     * touching views directly.
     */
    private BleHandler bleHandler;
    TextView tvTempreture;
    TextView timeLayout;
    /**
     * Set to true in initView once every view and the handler are assigned; the synchro methods
     * drop updates until then, because those fields would still be null.
     */
    private boolean isViewCreat;
    /**
     * Both labels are loaded from string resources in onCreateView. showTempratrue compares the
     * picked name against LOW, and handler messages 15 and 16 display these values.
     */
    private String LOW="";
    private String Height="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_third_02, null);
        LOW=getResources().getString(R.string.low);
        Height=getResources().getString(R.string.hight);
        initData();
        initView();
        return inflate;
    }

    /**
     * The timer labels must start with a three-character number such as "2.5", because showTimer
     * parses exactly the first three characters. The temperature entries reuse the same resources
     * as LOW and Height so that the equals check in showTempratrue matches.
     */
    private void initData() {
        timeData = new ArrayList<>();
        timeData.add(new Data(0, "0.5 hr"));
        timeData.add(new Data(1, "1.0 hr"));
        timeData.add(new Data(2, "1.5 hr"));
        timeData.add(new Data(3, "2.0 hr"));
        timeData.add(new Data(4, "2.5 hr"));
        timeData.add(new Data(5, "3.0 hr"));
        timeData.add(new Data(6, "3.5 hr"));
        timeData.add(new Data(7, "4.0 hr"));
        timeData.add(new Data(8, "4.5 hr"));
        timeData.add(new Data(9, "5.0 hr"));
        timeData.add(new Data(10, "5.5 hr"));
        timeData.add(new Data(11, "6.0 hr"));
        tempratureData = new ArrayList<>();
        tempratureData.add(new Data(0, getResources().getString(R.string.low)));
        tempratureData.add(new Data(1, getResources().getString(R.string.hight)));

    }

    /**
     * Finds the views, sets the initial visibility from isAddMode and chooses which switch
     * callbacks to register. In add mode only checked changes are listened to; otherwise only drag
     * callbacks are, and those send orders to the device.
     */
    private void initView() {
        bleHandler = new BleHandler(this);
        tempreatureLayout = (LinearLayout) inflate.findViewById(R.id.tempratureLayout);
        timerLayout = (LinearLayout) inflate.findViewById(R.id.timerLayout);
        inflate.findViewById(R.id.icon01).setOnClickListener(this);
        temprature = (Button) inflate.findViewById(R.id.temprature);
        timeLayout= (TextView) inflate.findViewById(R.id.timeLayout);
        timer = (Button) inflate.findViewById(R.id.timer);
        tvTempreture= (TextView) inflate.findViewById(R.id.tvTempreture);
        temprature.setOnClickListener(this);
        timer.setOnClickListener(this);
        backHotswitchBtn = (SwitchButton) inflate.findViewById(R.id.backHotSwitchBtn);
        waistHotswitchBtn = (SwitchButton) inflate.findViewById(R.id.waistHotSwitchBtn);
        legHotswitchBtn = (SwitchButton) inflate.findViewById(R.id.legHotSwitchBtn);
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        // Add mode starts with every switch off and the dependent controls GONE. ifAllHotClose
        // later toggles them between VISIBLE and INVISIBLE.
        if (isAddMode) {
            backHotswitchBtn.setChecked(false);
            waistHotswitchBtn.setChecked(false);
            legHotswitchBtn.setChecked(false);
            tempreatureLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            tvTempreture.setVisibility(View.GONE);
        } else {
            tempreatureLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            tvTempreture.setVisibility(View.VISIBLE);
        }
        // Set after all views and the handler exist, so a synchro call arriving from here on can
        // safely post messages that dereference them.
        isViewCreat = true;

        if (isAddMode) {
            backHotswitchBtn.setCanBeDrag(true);
            waistHotswitchBtn.setCanBeDrag(true);
            legHotswitchBtn.setCanBeDrag(true);
            backHotswitchBtn.setOnCheckedChangeListener(this);
            waistHotswitchBtn.setOnCheckedChangeListener(this);
            legHotswitchBtn.setOnCheckedChangeListener(this);

        } else {
            backHotswitchBtn.setCanBeDrag(false);
            waistHotswitchBtn.setCanBeDrag(false);
            legHotswitchBtn.setCanBeDrag(false);
            backHotswitchBtn.setOnDragListener(this);
            waistHotswitchBtn.setOnDragListener(this);
            legHotswitchBtn.setOnDragListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the temperature and timer buttons have cases here; any other registered view's
        // click does nothing.
        switch (v.getId()) {
            case R.id.temprature:
                showTempratrue();
                break;
            case R.id.timer:
                showTimer();
                break;
        }
    }

    /**
     * 设置定时
     */
    private void showTimer() {
        // Opens a picker over timeData. The chosen label is turned into a count of twelfths of an
        // hour before it is sent.
        new SetTimerWheel(getActivity(), timeData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(Data data) {
                // Each label is "x.y hr", six characters long, so this check passes for every
                // entry.
                if (data.getName().length() > 3) {
                    String time = data.getName().substring(0, 3);
                    // Worked example: "2.5 hr" gives "2.5", then 2.5f * 12 = 30, and 30 is passed
                    // to algorismToHex with length 1 to follow the "0A" prefix.
                    float floatTime = Float.parseFloat(time);
                    String command = HexUtils.algorismToHex((int) (floatTime * 12), 1);
                    // Outside add mode the button text is not changed here; it changes only when
                    // synchroTimer posts message 17 with the device's value.
                    if (!isAddMode) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0A" + command), true, "0A");
                    } else {
                        timer.setText(data.getName());
                    }
                }
            }
        }).show();
    }

    /**
     * 设置温度
     */
    private void showTempratrue() {
        new SetTimerWheel(getActivity(), tempratureData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(Data data) {
                // Any name not equal to LOW is treated as high, so the two list entries map to
                // orders "0900" and "0901".
                if (LOW.equals(data.getName())) {
                    if (!isAddMode) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0900"), true, "09");
                    } else {
                        temprature.setText(LOW);
                    }
                } else {
                    //高温
                    if (!isAddMode) {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0901"), true, "09");
                    } else {
                        temprature.setText(Height);
                    }
                }
            }
        }).show();
    }

    /**
     * Maps part and state to a message code: back on/off gives 9/10, waist 11/12 and leg 13/14. An
     * unmatched part code posts nothing.
     */
    public void synchroHotState(int partCode, boolean isHot) {
        if (isViewCreat) {
            switch (partCode) {
                case IDataParser.HOT_PARTS_WAIST:
                    if (isHot) {
                        bleHandler.obtainMessage(11).sendToTarget();
                    } else {
                        bleHandler.obtainMessage(12).sendToTarget();
                    }
                    break;
                case IDataParser.HOT_PARTS_BACK:
                    if (isHot) {
                        bleHandler.obtainMessage(9).sendToTarget();
                    } else {
                        bleHandler.obtainMessage(10).sendToTarget();
                    }
                    break;
                case IDataParser.HOT_PARTS_LEG:
                    if (isHot) {
                        bleHandler.obtainMessage(13).sendToTarget();
                    } else {
                        bleHandler.obtainMessage(14).sendToTarget();
                    }
            }
        }
    }

    /**
     * 同步温度
     */
    public void synchroTemprature(int level) {
        // Level 1 posts 16, which shows Height; any other level, including 0 or unexpected values,
        // posts 15, which shows LOW.
        if (isViewCreat) {
            if (level == 1) {
                bleHandler.obtainMessage(16).sendToTarget();
            } else {
                bleHandler.obtainMessage(15).sendToTarget();
            }
        }
    }

    /**
     * The float is autoboxed as msg.obj. Message 17 appends " hr", so 2.5f is shown as "2.5 hr".
     */
    public void synchroTimer(float time) {
        if (isViewCreat) {
            bleHandler.obtainMessage(17, time).sendToTarget();
        }
    }
    /**
     * 是否全部加热都关了
     */
    public void ifAllHotClose() {
        // With all three switches off, the controls become INVISIBLE, which keeps their layout
        // space. If any switch is on, they become VISIBLE.
        if (!backHotswitchBtn.isChecked() && !waistHotswitchBtn.isChecked() && !legHotswitchBtn.isChecked()) {
            tempreatureLayout.setVisibility(View.INVISIBLE);
            timerLayout.setVisibility(View.INVISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
            tvTempreture.setVisibility(View.INVISIBLE);
        }else{
            tempreatureLayout.setVisibility(View.VISIBLE);
            timerLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            tvTempreture.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Registered only in add mode. It re-evaluates visibility after every toggle, whatever the
        // new state.
        ifAllHotClose();
    }

    @Override
    public void onDrag(SwitchButton view) {
        // Registered only outside add mode. Each switch sends its own "on" order, 0601, 0701 or
        // 0801; no switch state is set here, and the checked state is updated later through
        // synchroHotState.
        switch (view.getId()) {
            case R.id.backHotSwitchBtn:
                cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0601"), true, "06");//打开背部加热
                break;
            case R.id.waistHotSwitchBtn:
                cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0701"), true, "07");//打开腰部加热
                break;
            case R.id.legHotSwitchBtn:
                cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0801"), true, "08");//打开腿部加热
                break;
        }

    }

    /**
     * Static, holding the fragment only through a WeakReference, so queued messages do not keep
     * the fragment strongly reachable. It is built with the default constructor, so it runs on the
     * looper of the thread that called initView.
     */
    static class BleHandler extends Handler {
        WeakReference<ThirdFragment02> fragmentWeakReference;

        BleHandler(ThirdFragment02 thirdFragment02) {
            fragmentWeakReference = new WeakReference<>(thirdFragment02);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdFragment02 mThirdFragment02 = fragmentWeakReference.get();
            switch (msg.what) {
                case 9:
                    // Each heat message sets one switch and then re-runs ifAllHotClose, so
                    // visibility follows device-reported state as well as user toggles.
                    mThirdFragment02.backHotswitchBtn.setChecked(true);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 10:
                    mThirdFragment02.backHotswitchBtn.setChecked(false);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 11:
                    mThirdFragment02.waistHotswitchBtn.setChecked(true);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 12:
                    mThirdFragment02.waistHotswitchBtn.setChecked(false);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 13:
                    mThirdFragment02.legHotswitchBtn.setChecked(true);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 14:
                    mThirdFragment02.legHotswitchBtn.setChecked(false);
                    mThirdFragment02.ifAllHotClose();
                    break;
                case 15:
                    mThirdFragment02.temprature.setText(mThirdFragment02.LOW);
                    break;
                case 16:
                    mThirdFragment02.temprature.setText(mThirdFragment02.Height);
                    break;
                case 17:
                    // msg.obj is unboxed as a Float; synchroTimer is the only place in this class
                    // that posts code 17.
                    mThirdFragment02.timer.setText((float) msg.obj + " hr");
                    break;

            }
        }
    }

}
