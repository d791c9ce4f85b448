/*
 * Home screen of a chair remote that talks to the chair over Bluetooth LE. It shows a grid of
 * programs: a fixed Restore entry first, then the rows read from ProgramDao. Taps send commands
 * through the CozziaDataProcessor singleton. The chair's reports come back through switchStatus,
 * isPause, excutingProgramOrderNum and stateChange, which do not touch views themselves but post
 * numbered messages to BleHandler; that handler updates isPower, isPause, the item flags and the
 * icons. Scan and connect progress arrives as BleEvent on the Otto bus and drives the waiting
 * dialog and the device picker. A tapped program's hex command is kept in PROGRAM_COMMAND until
 * the chair reports it as running, and then the program detail screen opens.
 */
package com.brinevan.cozzia.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.adapter.ProgramsAdapter;
import com.brinevan.cozzia.alertView.AlertView;
import com.brinevan.cozzia.alertView.OnItemClickListener;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleEvent;
import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.bluetooth.BluetoothDeviceAdapter;
import com.brinevan.cozzia.bluetooth.BtDevice;
import com.brinevan.cozzia.bluetooth.BusProvider;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.StateCode;
import com.brinevan.cozzia.evenbus.Event;
import com.brinevan.cozzia.evenbus.EventS;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.brinevan.cozzia.utils.MyGridView;
import com.brinevan.cozzia.utils.ScreenSizeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getCanonicalName();
    private MyGridView recyclerView;
    /**
     * Grid data shared with ProgramsAdapter, so any change here needs notifyDataSetChanged. Index
     * 0 is always the Restore entry. The code treats positions 1 to 5 as built-in programs: they
     * get fixed dialog icons in showProgramDialog and cannot be deleted on long press.
     */
    private ArrayList<CustomProgram> items = new ArrayList<>();
    private ProgramsAdapter adapter;
    private BleManager bleManager;
    private ProgramDao programDao;
    private ImageView power, setting, pause, homeCheck, icon_home, setCheck, pauseCheck, powerCheck;
    /**
     * Blinking effect on the power icon, created in initPower. It is started while the chair is
     * off or disconnected and cancelled when power-on or a running program is reported.
     */
    private AlphaAnimation alphaAnimation;
    private BleHandler bleHandler;
    // 开关状态
    private boolean isPower, isPause;
    private ProgressDialog waittingDialog;
    private Handler delayHandler;
    /**
     * Static, so its value outlives this instance. It counts back presses inside a 2-second window
     * and also decides in onDestroy whether the whole app is torn down.
     */
    private static int KEY_BACK_COUNT = 0;
    // 当前设备列表
    private List<BtDevice> devicesList;
    /**
     * Device picker dialog. initDialog rebuilds it, together with devicesList and its adapter,
     * whenever the language changes.
     */
    private AlertView showDeviceView;
    private ListView devicesListView;
    private LinearLayout.LayoutParams layoutParams;
    // adapter
    private BluetoothDeviceAdapter bluetoothDeviceAdapter;
    private RelativeLayout linearPause;
    // tiebar
    private TitleBar titleBar;
    private CozziaDataProcessor cozziaDataProcessor;
    /**
     * Hex order of the most recently tapped program that the chair has not yet reported as
     * running; "" means nothing is awaited. It is read and written only inside synchronized(this)
     * blocks.
     */
    private String PROGRAM_COMMAND = "";
    /**
     * Decimal order number of the last tapped program, -1 until a tap. It is passed to
     * MessageSecActivity as "csOrderNum".
     */
    private int csOrderNum = -1;
    private String srcId;
    private Dialog mDialog;
    /**
     * Written by the touch listener on the UI thread and read in a loop by the thread from
     * positionRestore. Volatile makes a release visible to that thread, so its loop can end.
     */
    private volatile boolean longClick;
    /**
     * Starts at 0, and a tap on position 0 returns before the comparison, so the first tap on any
     * program always counts as a new position and shows the dialog.
     */
    private int itemPosition;
    private String mProgramName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_main);
        initDialog();
        iniTitleBar();
        initView();
        // initPower must run after initView, because it changes the power, home, pause and setting
        // views that initView looks up.
        initPower();
        EventS.register(this);
        requestPermission();
        titleInflateFinish();
    }

    /**
     * Waits for the "inflate_finish" event on LiveDataBus, tied to this Activity's lifecycle. Only
     * then is the title bar's add button shown and wired, since the fragment's views may not exist
     * yet during onCreate.
     */
    private void titleInflateFinish() {
        LiveDataBus.get().with("inflate_finish", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.e("tetetete", "getIvAdd");
                titleBar.setAddShow(true);
                getIvAdd(titleBar.getIvMore());
            }
        });
    }

    /**
     * The add button needs the chair powered on and not paused, and then doFirst must pass. It
     * opens MessageThirdActivity with isAddNumber 0; BleHandler case 5 opens MessageSecActivity
     * with isAddNumber 1.
     */
    private void getIvAdd(ImageView iv) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPower || isPause) {
                    trunOnChair();
                    return;
                }
                if (doFirst()) {
                    Intent intent = new Intent(MainActivity.this, MessageThirdActivity.class);
                    intent.putExtra("isAddNumber", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                }
            }
        });
    }

    private void requestPermission() {
        // The runtime check only matters on API 23 and up. A result other than
        // PERMISSION_GRANTED starts request code 101, whose handlers only log.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionGen.with(this)
                    .addRequestCode(101)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }
    }

    /**
     * On KitKat and up the status bar is made translucent first. The tint is then set to the clear
     * colour either way.
     */
    public void InitSystemBar(boolean isStatus) {
        if (isStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);//通知栏所需颜色
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and keeps the other window flags. For
     * example, flags |= bit turns it on and flags &= ~bit turns it off.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The fragment goes into the R.id.titleBar container. commit() is asynchronous, so the add
     * button is looked up later in titleInflateFinish and not here.
     */
    private void iniTitleBar() {
        titleBar = new TitleBar();
        titleBar.showTitle(true).setTitle(getString(R.string.homeTitle));
        getSupportFragmentManager().beginTransaction().add(R.id.titleBar, titleBar).commit();
    }

    /**
     * Creates a new devicesList and adapter each time it is called, so the picker and its ListView
     * always refer to the same fresh list. onEvent calls it again to reload the translated
     * strings.
     */
    private void initDialog() {
        waittingDialog = new ProgressDialog(this);
        waittingDialog.setCanceledOnTouchOutside(false);
        // 设备列表
        devicesList = new ArrayList<>();
        // adapter
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, devicesList);
        // 列表布局常量
        layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        400);
        // 扫描基础Dialog
        showDeviceView = new AlertView(getString(R.string.select_device), null, getString(R.string.cancle)
                , new String[]{getString(R.string.sure)}, null, this,
                AlertView.Style.Alert, getString(R.string.refresh), new OnItemClickListener() {
            // Position -1 is handled as cancel and posts STOP_SCAN on the bus. Position -2 is
            // handled as refresh and starts a new scan. Any other value indexes devicesList.
            @Override
            public void onItemClick(Object o, int position) {
                // 关闭
                if (position == -1) {
                    BleEvent bleEvent = new BleEvent();
                    bleEvent.setEventType(BleManager.STOP_SCAN);
                    BusProvider.getInstance().post(bleEvent);
                } else if (position == -2) {
                    bleManager.scanDevice();
                } else {
                    // The toast only warns that the tapped row is not selected; the loop below
                    // still runs. For every row marked selected, it stops the scan, stores that
                    // device's address in TARGET_ADDRESS and connects.
                    if (!devicesList.get(position).isSelect()) {
                        Toast.makeText(MainActivity.this, getString(R.string.choose_bluetooth_connect), Toast.LENGTH_SHORT).show();
                    }
                    for (int i = 0; i < devicesList.size(); i++) {
                        if (devicesList.get(i).isSelect()) {
                            BleEvent bleEvent = new BleEvent();
                            bleEvent.setEventType(BleManager.STOP_SCAN);
                            BusProvider.getInstance().post(bleEvent);
                            BleManager.TARGET_ADDRESS = devicesList.get(i).getBluetoothDevice().getAddress();
                            bleManager.connectDevice(MainActivity.this);
                        }
                    }
                }
            }
        });
        // The device list has a fixed height of 400 px from layoutParams and is placed in the
        // picker as an extra view.
        devicesListView = new ListView(this);
        devicesListView.setLayoutParams(layoutParams);
        devicesListView.setAdapter(bluetoothDeviceAdapter);
        showDeviceView.addExtView(devicesListView);
    }

    /**
     * Creates BleHandler here on the main thread, so its messages are handled on the main looper.
     * Gets and initialises the BleManager singleton, wires the bottom buttons and builds the grid.
     */
    private void initView() {
        delayHandler = new Handler();
        bleHandler = new BleHandler(this);
        bleManager = BleManager.getInstance();
        bleManager.initBleManagerSetting();
        pause = (ImageView) findViewById(R.id.pause);
        linearPause = (RelativeLayout) findViewById(R.id.linearPause);
        setCheck = (ImageView) findViewById(R.id.setCheck);
        pauseCheck = (ImageView) findViewById(R.id.pauseCheck);
        powerCheck = (ImageView) findViewById(R.id.powerCheck);
        power = (ImageView) findViewById(R.id.power);
        setting = (ImageView) findViewById(R.id.setting);
        setting.setOnClickListener(this);
        findViewById(R.id.power).setOnClickListener(this);
        pause.setOnClickListener(this);
        linearPause.setVisibility(View.VISIBLE);
        recyclerView = (MyGridView) findViewById(R.id.recyviewHome);
        // The adapter holds the same items list, so initData can fill the list afterwards without
        // building a new adapter.
        adapter = new ProgramsAdapter(items, this);
        recyclerView.setAdapter(adapter);
        homeCheck = (ImageView) findViewById(R.id.homeCheck);
        homeCheck.setVisibility(View.VISIBLE);
        icon_home = (ImageView) findViewById(R.id.icon_home);
        // Besides loading items, initData registers this Activity as the processor's listener and
        // on the Otto bus, so the callbacks below can fire from here on.
        initData();
        // Item 0 (Restore) is a hold-to-run button, not a tap. Pressing it locks grid scrolling
        // and starts a repeat sender. Releasing it, or a cancelled touch, stops the sender.
        adapter.setPosition0TouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ImageView bj_home_item = (ImageView) view.findViewById(R.id.bj_home_item);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bj_home_item.setImageResource(R.mipmap.bj_red_03);
                        //开始长按
                        longClick = true;
                        // Scrolling is locked so a finger drag on the Restore item does not turn
                        // into a grid scroll and cancel the hold.
                        recyclerView.setNoScroll(true);
                        positionRestore();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        bj_home_item.setImageResource(R.mipmap.bj_icon);
                        //停止长按
                        longClick = false;
                        recyclerView.setNoScroll(false);
                        break;
                }
                // Returning true consumes every touch on item 0, so the hold gesture gets the
                // whole down-to-up sequence.
                return true;
            }
        });

        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If the chair is off or paused, the user is only asked to turn it on and nothing
                // is sent.
                if (!isPower || isPause) {
                    trunOnChair();
                    return;
                }

                // doFirst returns false when not connected, after starting permission or scanning,
                // or when connected but powered off; the tap is dropped in both cases.
                if (!doFirst()) {
                    return;
                }
                if (position == 0) {
                    return;
                }
                //获取订单指令
                synchronized (MainActivity.this) {
                    // Set under the same lock as the check-and-clear in excutingProgramOrderNum,
                    // so a report for the previous program cannot wipe this new value halfway.
                    PROGRAM_COMMAND = items.get(position).getOrderNumHex();
                }
                csOrderNum = items.get(position).getOrderNumTen();
                mProgramName = items.get(position).getName();
                srcId = items.get(position).getSrcId();

                // A different position shows the program dialog, is remembered and sends the
                // command. A repeat tap on the same position only resends. For example, tapping 2
                // and then 2 again shows the dialog once and writes twice.
                if (itemPosition != position) {
                    //弹出遮罩
                    showProgramDialog(srcId, position, mProgramName);
                    itemPosition = position;
                    cozziaDataProcessor.writeData(items.get(position).toString(), true, PROGRAM_COMMAND);
                } else {
                    cozziaDataProcessor.writeData(items.get(position).toString(), true, PROGRAM_COMMAND);
                }
            }
        });
        // 长按删除
        recyclerView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                // Long press also needs the chair on and not paused. The long-press listener
                // returns true in every branch, so a plain click does not follow it.
                if (isPause || !isPower) {
                    trunOnChair();
                    return true;
                }
                // Positions 0 to 5 always get the "not allowed" alert. Above 5, the program that
                // is currently running is refused too; any other program asks for confirmation
                // first.
                if (position > 5) {
                    if (items.get(position).isCerrentPosition()) {
                        deleteIcon();
                    } else {
                        new AlertView(getString(R.string.warn_title), getString(R.string.delete)
                                , getString(R.string.cancle), new String[]{getString(R.string.OK)},
                                null, MainActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int iposition) {
                                // -1 is treated as the cancel button, so only the OK choice
                                // deletes.
                                if (iposition != -1) {
                                    // Checked again inside the callback, because the running
                                    // program can change while the alert is open.
                                    if (items.get(position).isCerrentPosition()) {
                                        deleteIcon();
                                    } else {
                                        // Removes the row from the database first, then clears its
                                        // running flag, drops it from items and redraws the grid.
                                        programDao.deleteProgram(items.get(position));
                                        items.get(position).setCerrentPosition(false);
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }).show();
                    }
                } else {
                    deleteIcon();
                }
                return true;
            }

        });
    }

    /**
     * Shows an alert with only an OK button and no callback, so it just informs the user.
     */
    public void deleteIcon() {
        new AlertView(getString(R.string.warn_title), getString(R.string.noDo), null,
                new String[]{getString(R.string.OK)}, null, MainActivity.this, AlertView.Style.Alert, null).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadData();
        // Done only while powered on.
        if (isPower) {
            for (int i = 0; i < items.size(); i++) {
                CustomProgram customProgram = items.get(i);
                customProgram.setPause(isPause);
                customProgram.setPower(isPower);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The Restore entry gets srcId "-1" and bgId "0" and is added before the DAO rows, which fixes
     * it at index 0. This method also makes this Activity the data and connection listener of the
     * processor singleton.
     */
    private void initData() {
        items.clear();
        programDao = new ProgramDao(this);
        CustomProgram customProgram0 = new CustomProgram();
        customProgram0.setName("Restore");
        customProgram0.setBgId("0");
        customProgram0.setSrcId("-1");
        items.add(customProgram0);
        items.addAll(programDao.queryAllCustomProgram());
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        cozziaDataProcessor.setDataListener(this);
        cozziaDataProcessor.setConnStateListener(this);
        // This registration is what delivers BleEvent to parseBleStatet. onDestroy unregisters it.
        BusProvider.getInstance().register(this);

    }

    /**
     * Receives events through the EventS registration from onCreate. Every language branch sets
     * the same string resource, which resolves to the newly chosen language.
     */
    public void onEvent(Event event) {
        if ("changeLanguage".equals(event.tag)) {
            String language = (String) event.params[0];
            if ("en".equals(language)) {
                titleBar.showTitle(true).setTitle(getString(R.string.homeTitle));
            } else if ("zh".equals(language)) {
                titleBar.showTitle(true).setTitle(getString(R.string.homeTitle));
            } else if ("ko".equals(language)) {
                titleBar.showTitle(true).setTitle(getString(R.string.homeTitle));
            } else {
                titleBar.showTitle(true).setTitle(getString(R.string.homeTitle));
            }
            // Rebuilds the device picker so its title and button texts use the new language.
            initDialog();
        }
    }

    /**
     * programDao is null until initData has run, so the list is only rebuilt after that. This
     * Activity is made the processor's listener again before the reload.
     */
    public void reloadData() {
        if (programDao != null) {
            items.clear();
            cozziaDataProcessor.setDataListener(this);
            cozziaDataProcessor.setConnStateListener(this);
            programDao = new ProgramDao(this);
            // Reset to -1 so the next reported program number is not dropped by the equality check
            // in BleHandler case 22.
            StateCode.CURRENT_PROGRAM_NUM = -1;
            CustomProgram customProgram0 = new CustomProgram();
            customProgram0.setName("Restore");
            customProgram0.setBgId("0");
            customProgram0.setSrcId("-1");
            items.add(customProgram0);
            items.addAll(programDao.queryAllCustomProgram());
            adapter.notifyDataSetChanged();
        }
        // When disconnected, the controls are greyed and the power icon blinks again.
        if (BleManager.getInstance().getConnState() == BleManager.DISCONNECTED) {
            isPower = false;
            if (alphaAnimation != null) {
                alphaAnimation.start();
                power.startAnimation(alphaAnimation);
            }
            homeCheck.setVisibility(View.INVISIBLE);
            icon_home.setImageResource(R.mipmap.home);
            pauseCheck.setVisibility(View.INVISIBLE);
            pause.setImageResource(R.mipmap.icon_stop_tab_gray);
            setting.setImageResource(R.mipmap.icon_set_gray);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.power:
                // Power on and power off send the same toggle command, "0101", and the chair
                // reports the new state back through switchStatus.
                if (bleManager.getConnState() == BleManager.CONNECTED) {
                    // 开关机
                    if (isPower) {
                        // On and off use the same toggle order; only the reply through
                        // switchStatus changes isPower. When not connected, doFirst starts the
                        // connect flow instead.
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0101"),
                                true, "01");
                    } else {
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0101"),
                                true, "01");
                    }
                } else {
                    doFirst();
                }
                break;
            // When not connected, the user is asked to turn the chair on. When powered, "0201" is
            // sent while paused to resume and "0200" while running to pause; the new state comes
            // back through isPause.
            case R.id.pause:
                if (bleManager.getConnState() != BleManager.CONNECTED) {
                    trunOnChair();
                    return;
                }
                // 暂停与启动
                if (isPower) {
                    if (isPause) {
                        // 开始按钮发送.
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0201"), true
                                , "02");
                    } else {
                        // 暂停按钮发送.
                        cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0200"), true,
                                "02");
                    }
                } else {
                    trunOnChair();
                    return;
                }
                break;
            case R.id.setting:
                // Settings is blocked only while the chair is on and paused. It stays reachable
                // when off.
                if (isPause && isPower) {
                    return;
                }
                // All three check marks are hidden before leaving for SettingActivity.
                setCheck.setVisibility(View.INVISIBLE);
                pauseCheck.setVisibility(View.INVISIBLE);
                powerCheck.setVisibility(View.INVISIBLE);
                startActivity(new Intent(this, SettingActivity.class));
                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                break;
        }
    }

    /**
     * Alert asking the user to turn the chair on, with only an OK button and no callback.
     */
    private void trunOnChair() {
        new AlertView(null, getString(R.string.turn_on_button), null,
                new String[]{getString(R.string.OK)}, null, this, AlertView.Style.Alert, null).show();
    }

    /**
     * Returns true only when connected and isPower is true. Otherwise it starts the next step and
     * returns false, so the caller's action is dropped and must be repeated.
     */
    private boolean doFirst() {
        // 打开蓝牙
        if (bleManager.getConnState() != BleManager.CONNECTED) {
            // From Android M on, scanning waits for coarse location permission under request code
            // 100, and onPermissionSuccess starts the scan. Older versions scan at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionGen.with(MainActivity.this)
                        .addRequestCode(100)
                        .permissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request();
            } else {
                // 去扫描连接
                bleManager.scanDevice();
            }
            return false;
        } else {
            // Connected but off: a power-on hint is shown with an empty click handler.
            if (!isPower) {
                new AlertView(null, getString(R.string.powerOn), null,
                        new String[]{getString(R.string.OK)}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                }).show();
                return false;
            }

        }
        return true;
    }

    /**
     * PermissionGen finds this method by its annotation and request code 100, and runs it only
     * after location access is granted.
     */
    @PermissionSuccess(requestCode = 100)
    public void onPermissionSuccess() {
        // 去扫描连接
        bleManager.scanDevice();
    }
    @PermissionSuccess(requestCode = 101)
    public void onPermissionSuccess1() {
        Log.e("TAG", "---->" + "YES" + "---");
    }
    @PermissionFail(requestCode = 101)
    private void onPermissionFail1() {
        Log.e("TAG", "---->" + "NO" + "---");
    }
    /**
     * Denied location permission means no scan is started; only a toast is shown.
     */
    @PermissionFail(requestCode = 100)
    private void onPermissionFail() {
        Toast.makeText(this, getString(R.string.permissionDenied), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Hands the result to PermissionGen, which calls the annotated success or fail method for
        // the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 改变停止状态
     */
    private void changeUI() {
        // Copies the current isPause onto every item, then redraws the grid once.
        for (int i = 0; i < items.size(); i++) {
            CustomProgram customProgram = items.get(i);
            customProgram.setPause(isPause);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies the current isPower onto every item, then redraws the grid once.
     */
    private void changePowerUI() {

        for (int i = 0; i < items.size(); i++) {
            CustomProgram customProgram = items.get(i);
            customProgram.setPower(isPower);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Reports that match the current isPower are ignored. On a change, message 1 means powered on
     * and 2 means powered off. For example, with isPower false a report of true posts 1, and
     * BleHandler then sets isPower.
     */
    @Override
    public void switchStatus(boolean ON_OFF) {
        Log.d(TAG, "开关状态-------->" + ON_OFF);
        // isPower itself is changed only in the handler, so a second identical report can arrive
        // first; case 1 checks the flag again.
        if (ON_OFF != isPower) {
            if (ON_OFF) {
                bleHandler.obtainMessage(1).sendToTarget();
            } else {
                bleHandler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Same pattern as switchStatus: message 3 means paused and 4 means resumed. Only a change from
     * the current flag posts a message.
     */
    @Override
    public void isPause(boolean isPause) {
        if (isPause != this.isPause) {
            if (isPause) {
                bleHandler.obtainMessage(3).sendToTarget();
            } else {
                bleHandler.obtainMessage(4).sendToTarget();
            }
        }
    }

    /**
     * 获取指令标号
     *
     * @param command
     */

    @Override
    public void excutingProgramOrderNum(String command) {
        // The command is read as hex, so "0A" gives 10. Text that is not hex throws
        // NumberFormatException from parseInt, and it reaches the caller.
        int orderNum = Integer.parseInt(command, 16);
        Log.d(TAG, "执行的程序标号-------->" + orderNum);
        // Zero is not posted, so the highlighted program is left as it is.
        if (orderNum > 0) {
            bleHandler.obtainMessage(22, orderNum).sendToTarget();
        }
        // A match means the chair has started the program this screen asked for. Clearing
        // PROGRAM_COMMAND afterwards stops later reports from opening the detail screen again;
        // locked so that a program tapped meanwhile is not cleared.
        synchronized (this) {
            if (command.equals(PROGRAM_COMMAND)) {
                bleHandler.obtainMessage(5).sendToTarget();
                PROGRAM_COMMAND = "";
            }
        }

    }

    @Override
    public void stateChange(int newState) {
        // Only disconnected, connected and failed are handled. Other states are ignored.
        switch (newState) {
            // Message 21 is disconnected, 23 connected and 24 connect failed.
            case BleManager.DISCONNECTED:
                bleHandler.obtainMessage(21).sendToTarget();
                break;
            case BleManager.CONNECTED:
                bleHandler.obtainMessage(23).sendToTarget();
                break;
            case BleManager.CONNECTFAIL:
                bleHandler.obtainMessage(24).sendToTarget();
                break;
            default:
        }
    }

    /**
     * 物理按键回调
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press only arms a 2-second window. A second press inside it cleans up the
        // BLE resources and lets the default handling finish the Activity. All other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KEY_BACK_COUNT++;
            if (KEY_BACK_COUNT == 1) {
            }
            // On the second press the pending counter resets are removed, so none of them runs
            // after cleanup.
            if (KEY_BACK_COUNT == 2) {
                bleManager.cleanSource();
                delayHandler.removeCallbacksAndMessages(null);
                return super.onKeyDown(keyCode, event);
            }
            // Each press posts its own reset. For example, presses at 0 s and 1.5 s reach a count
            // of 2 and exit. Presses at 0 s and 2.5 s do not: the reset at 2 s sets the count back
            // to 0, so the second press counts as 1 again.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KEY_BACK_COUNT = 0;
                }
            }, 2000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Brings the home screen forward in a new task, resets CURRENT_PROGRAM_NUM, then ends the
     * process with System.exit(0).
     */
    public void clean() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        StateCode.CURRENT_PROGRAM_NUM = -1;
        // Nothing after this call runs, because exit ends the process.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventS.unregister(this);
        BusProvider.getInstance().unregister(this);
        // If the Activity is destroyed with the counter still at 1, the cleanup and process exit
        // are skipped and only this screen's listeners are released. Otherwise the whole app is
        // torn down here.
        if (KEY_BACK_COUNT != 1) {
            bleManager.cleanSource();
            clean();
        } else if (cozziaDataProcessor.getConnStateListener() == this) {
            cozziaDataProcessor.setDataListener(null);
            cozziaDataProcessor.setConnStateListener(null);
        }
        if (alphaAnimation != null) {
            power.clearAnimation();
            alphaAnimation.cancel();
        }
        // Dismissed here so the program dialog's window does not outlive the Activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * A static class holding the Activity only through a WeakReference, so messages still queued
     * do not keep a destroyed Activity in memory.
     */
    private static class BleHandler extends Handler {
        WeakReference<MainActivity> mainActivityWeakReference;

        BleHandler(MainActivity mainActivity) {
            mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 power on, 2 power off, 3 paused, 4 resumed, 5 tapped program now
            // running, 21 disconnected, 22 running program number in obj, 23 connected, 24 connect
            // failed.
            final MainActivity mMainActivity = mainActivityWeakReference.get();
            switch (msg.what) {
                // Stops the blinking, restores the normal icons, and pushes power-on to the items
                // only when isPower was still false.
                case 1:
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.connected), Toast.LENGTH_SHORT).show();
                    //处理UI变化
                    if (mMainActivity.alphaAnimation != null) {
                        mMainActivity.alphaAnimation.cancel();
                        mMainActivity.power.clearAnimation();
                        mMainActivity.power.setImageResource(R.mipmap.icon_close_tab);
                    }
                    mMainActivity.homeCheck.setVisibility(View.VISIBLE);
                    mMainActivity.icon_home.setImageResource(R.mipmap.home_selector);
                    mMainActivity.pause.setImageResource(R.mipmap.icon_stop_tab);
                    mMainActivity.setting.setImageResource(R.mipmap.icon_set_tab);
                    // Checked again because switchStatus compares against isPower before this
                    // handler runs, so duplicate messages can be queued.
                    if (!mMainActivity.isPower) {
                        mMainActivity.isPower = true;
                        mMainActivity.changePowerUI();
                    }
                    break;
                // Power off: running marks and power flags on every item are cleared, and the
                // power icon blinks again.
                case 2:
                    mMainActivity.isPower = false;
                    if (mMainActivity.alphaAnimation != null) {
                        mMainActivity.alphaAnimation.start();
                        mMainActivity.power.startAnimation(mMainActivity.alphaAnimation);
                    }
                    mMainActivity.pause.setImageResource(R.mipmap.icon_stop_tab_gray);
                    mMainActivity.setting.setImageResource(R.mipmap.icon_set_gray);
                    mMainActivity.homeCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.icon_home.setImageResource(R.mipmap.home);
                    for (int i = 0; i < mMainActivity.items.size(); i++) {
                        mMainActivity.items.get(i).setCerrentPosition(false);
                        mMainActivity.items.get(i).setPower(mMainActivity.isPower);
                    }
                    // Reset so the next reported program number is applied and not dropped as a
                    // repeat.
                    StateCode.CURRENT_PROGRAM_NUM = -1;
                    mMainActivity.adapter.notifyDataSetChanged();
                    break;
                // The pause button shows the start icon and the home check mark is hidden. isPause
                // and the item pause flags change only on a real transition.
                case 3:
                    mMainActivity.setCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.pauseCheck.setVisibility(View.VISIBLE);
                    mMainActivity.linearPause.setVisibility(View.VISIBLE);
                    mMainActivity.powerCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.pause.setImageResource(R.mipmap.icon_start_tab);
                    mMainActivity.homeCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.icon_home.setImageResource(R.mipmap.home_selector);
                    if (!mMainActivity.isPause) {
                        mMainActivity.isPause = true;
                        mMainActivity.changeUI();
                    }
                    // Every item is shown as off while paused. isPower itself stays true, so
                    // resuming can restore it.
                    for (int i = 0; i < mMainActivity.items.size(); i++) {
                        CustomProgram customProgram = mMainActivity.items.get(i);
                        customProgram.setPower(false);
                    }
                    mMainActivity.adapter.notifyDataSetChanged();
                    break;
                // Resume: the pause and power flags are pushed back to the items only when the
                // chair is powered and was paused. When powered off, the home icon stays
                // unchecked.
                case 4:
                    mMainActivity.setCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.linearPause.setVisibility(View.VISIBLE);
                    mMainActivity.pauseCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.pause.setImageResource(R.mipmap.icon_stop_tab);
                    mMainActivity.powerCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.homeCheck.setVisibility(View.VISIBLE);
                    mMainActivity.icon_home.setImageResource(R.mipmap.home_selector);
                    // Both changeUI and changePowerUI run, because case 3 had set every item's
                    // power flag to false.
                    if (mMainActivity.isPower) {
                        if (mMainActivity.isPause) {
                            mMainActivity.isPause = false;
                            mMainActivity.changeUI();
                            mMainActivity.changePowerUI();
                        }
                    } else {
                        mMainActivity.homeCheck.setVisibility(View.INVISIBLE);
                        mMainActivity.icon_home.setImageResource(R.mipmap.home);
                    }
                    mMainActivity.adapter.notifyDataSetChanged();
                    break;

                // Opens MessageSecActivity with the last tapped program's order number, name and
                // position, and isAddNumber 1. If the program dialog is still showing, this
                // happens after 3000 ms and the dialog is dismissed first; otherwise it happens at
                // once.
                case 5:
                    if (mMainActivity.mDialog != null && mMainActivity.mDialog.isShowing()) {
                        // This Handler is created on the main thread inside handleMessage, so the
                        // delayed task also runs on the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMainActivity.mDialog.dismiss();
                                Intent intent = new Intent(mMainActivity, MessageSecActivity.class);
                                intent.putExtra("csOrderNum", mMainActivity.csOrderNum);
                                intent.putExtra("titleBarName", mMainActivity.mProgramName);
                                intent.putExtra("itemPosition", mMainActivity.itemPosition);
                                intent.putExtra("isAddNumber", 1);
                                mMainActivity.startActivity(intent);
                                mMainActivity.overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                            }
                        }, 3000);
                    } else {
                        Intent intent = new Intent(mMainActivity, MessageSecActivity.class);
                        intent.putExtra("csOrderNum", mMainActivity.csOrderNum);
                        intent.putExtra("titleBarName", mMainActivity.mProgramName);
                        intent.putExtra("itemPosition", mMainActivity.itemPosition);
                        intent.putExtra("isAddNumber", 1);
                        mMainActivity.startActivity(intent);
                        mMainActivity.overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                    }
                    break;
                case 21:
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.device_disconn), Toast.LENGTH_SHORT).show();
                    //处理UI变化
                    for (int i = 0; i < mMainActivity.items.size(); i++) {
                        mMainActivity.items.get(i).setCerrentPosition(false);
                    }
                    StateCode.CURRENT_PROGRAM_NUM = -1;
                    mMainActivity.adapter.notifyDataSetChanged();
                    mMainActivity.isPower = false;
                    if (mMainActivity.alphaAnimation != null) {
                        mMainActivity.alphaAnimation.start();
                        mMainActivity.power.startAnimation(mMainActivity.alphaAnimation);
                        mMainActivity.changePowerUI();
                    }
                    mMainActivity.homeCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.icon_home.setImageResource(R.mipmap.home);
                    mMainActivity.setting.setImageResource(R.mipmap.icon_set_gray);
                    mMainActivity.pauseCheck.setVisibility(View.INVISIBLE);
                    mMainActivity.pause.setImageResource(R.mipmap.icon_stop_tab_gray);
                    break;
                // A running program means the chair is active, so the blinking stops even when the
                // number is a repeat.
                case 22:
                    if (mMainActivity.alphaAnimation != null) {
                        mMainActivity.alphaAnimation.cancel();
                        mMainActivity.power.clearAnimation();
                    }
                    Integer currentPosition = (Integer) msg.obj;
                    // A number equal to the one already shown returns at once, so the list is not
                    // walked or redrawn.
                    if (currentPosition == StateCode.CURRENT_PROGRAM_NUM) {
                        return;
                    }
                    StateCode.CURRENT_PROGRAM_NUM = currentPosition;
                    // 刷新列表
                    for (int i = 0; i < mMainActivity.items.size(); i++) {
                        // Items match on their decimal order number. notifyDataSetChanged runs in
                        // the else branch, once for each item that does not match, and that redraw
                        // also shows the matching item's new flag.
                        if (currentPosition == mMainActivity.items.get(i).getOrderNumTen()) {
                            mMainActivity.items.get(i).setCerrentPosition(true);
                        } else {
                            mMainActivity.items.get(i).setCerrentPosition(false);
                            mMainActivity.adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // The waiting dialog is closed. After 1000 ms, if the chair has still not reported
                // power-on, the "0101" toggle is sent to switch it on.
                case 23:
                    mMainActivity.waittingDialog.dismiss();
                    // This posts to BleHandler itself, so the check of isPower runs on the main
                    // looper a second after connecting.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mMainActivity.isPower) {
                                mMainActivity.cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0101"),
                                        true, "01");
                            }
                        }
                    }, 1000);
                    break;
                // Connect failed: the waiting dialog is closed and a "device not found" toast is
                // shown.
                case 24:
                    mMainActivity.waittingDialog.dismiss();
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.device_not_find), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 蓝牙总栈处理事件
     *
     * @param bleEvent
     */
    @Subscribe
    public void parseBleStatet(BleEvent bleEvent) {
        // Opening, scanning and linking reuse the single waiting dialog with a new message. A
        // found device or a timeout closes it.
        switch (bleEvent.getEventType()) {
            case BleManager.OPENING:
                showMyDialog(R.string.bluetooth_ready);
                break;
            case BleManager.SCANING:
                showMyDialog(R.string.device_scan);
                break;
            case BleManager.LINKING:
                showMyDialog(R.string.device_conn);
                break;
            // A device was found. The list is cleared and notified before the refill, so the
            // adapter never shows stale rows next to new ones.
            case BleManager.NEW_DEVICE_FIND:
                waittingDialog.dismiss();
                devicesList.clear();
                bluetoothDeviceAdapter.notifyDataSetChanged();
                devicesList.addAll(bleManager.getScanedList());
                if (showDeviceView != null) {
                    showDeviceView.show();
                }
                bluetoothDeviceAdapter.setnotify(devicesList);
                break;

            // Scan timeout: the waiting dialog is closed and a "device not found" toast is shown.
            case BleManager.TIMEOUT:
                waittingDialog.dismiss();
                Toast.makeText(this, getString(R.string.device_not_find), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Recreates the dialog only if it is missing. It is dismissed before setMessage and show, so
     * the same dialog switches text cleanly between steps.
     */
    private void showMyDialog(int strId) {
        if (waittingDialog == null) {
            waittingDialog = new ProgressDialog(this);
        }
        // dismiss on a dialog that is not showing does nothing, so this is fine on the first call.
        waittingDialog.dismiss();
        waittingDialog.setMessage(getString(strId));
        waittingDialog.show();
    }

    /**
     * Puts the screen in its powered-off look: a blinking power icon and grey pause and setting
     * icons.
     */
    private void initPower() {
        power.setImageResource(R.mipmap.icon_close_tab);
        // Alpha runs from 0.3 to 1.0 over 1000 ms, then reverses, without end. A full
        // dim-bright-dim cycle takes 2 s.
        alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
        alphaAnimation.setDuration(1000); //透明动画 持续一秒
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);//动画反转
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);//动画无限循环
        power.startAnimation(alphaAnimation);
        // Called from onCreate while isPower is still false, so this branch is skipped there.
        if (isPower) {
            isPower = false;
            changePowerUI();
        }
        homeCheck.setVisibility(View.INVISIBLE);
        icon_home.setImageResource(R.mipmap.home);
        pause.setImageResource(R.mipmap.icon_stop_tab_gray);
        setting.setImageResource(R.mipmap.icon_set_gray);

    }

    /**
     * Starts a new thread on each press of the Restore item. It sends the "1701" order every 200
     * ms while longClick stays true, so holding for 1 s gives about 5 or 6 sends. After release,
     * the thread stops within one sleep.
     */
    private void positionRestore() {
        new Thread() {
            @Override
            public void run() {
                // The flag is tested before each send, so a release seen here stops the loop
                // without one more write.
                while (longClick) {
                    cozziaDataProcessor.
                            writeData(BleOrderGetUtil.getSingleOrder("1701"),
                                    false, "");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 弹出dialog显示当前运行的程序
     *
     * @param srcId
     * @param position
     * @param programName
     */
    private void showProgramDialog(String srcId, int position, String programName) {
        // A new dialog is made on every call and kept in mDialog, which BleHandler case 5 and
        // onDestroy use to dismiss it. Touching outside closes it.
        mDialog = new Dialog(this, R.style.NormalDialogStyle);
        View inflate = View.inflate(this, R.layout.alert_gray_dialog, null);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(inflate);
        ImageView iconProgram = (ImageView) inflate.findViewById(R.id.icon_program);
        iconProgram.setVisibility(View.VISIBLE);
        TextView massageName = (TextView) inflate.findViewById(R.id.aler_program_name);
        //判断自定义程序
        switch (position) {
            // Positions 1 to 5 get fixed icons and titles. Any other position builds its title
            // from two strings around the program name and gets its icon from getSrcRes(srcId).
            case 1:
                iconProgram.setImageResource(R.mipmap.icon_zero_big);
                massageName.setText(getResources().getString(R.string.alert_zero_gravity_model));
                break;
            case 2:
                iconProgram.setImageResource(R.mipmap.icon_nap_big);
                massageName.setText(getResources().getString(R.string.alert_nap_model));
                break;
            case 3:
                iconProgram.setImageResource(R.mipmap.icon_tv_big);
                massageName.setText(getResources().getString(R.string.alert_tv_model));
                break;
            case 4:
                iconProgram.setImageResource(R.mipmap.icon_massage_big);
                massageName.setText(getResources().getString(R.string.alert_massage_model));
                break;
            case 5:
                iconProgram.setImageResource(R.mipmap.icon_stretch_big);
                massageName.setText(getResources().getString(R.string.alert_stretch_model));
                break;
            default:
                massageName.setText(getResources().getString(R.string.alert_add_massage_model1)
                        + " " + programName + " " + getResources().getString(R.string.alert_add_massage_model2));
                int srcRes = BleOrderGetUtil.getSrcRes(srcId);
                iconProgram.setImageResource(srcRes);
                break;
        }
        // Minimum height is 23% of the screen height, and width is 75% of the screen width. For
        // example, a 1080 by 1920 screen gives a width of 810 and a minimum height of 441, since
        // 441.6 is truncated by the int cast.
        inflate.setMinimumHeight((int) (ScreenSizeUtils.getInstance(this).getScreenHeight() * 0.23f));
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        lp.width = (int) (ScreenSizeUtils.getInstance(this).getScreenWidth() * 0.75f); //宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }
}
