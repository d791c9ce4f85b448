/*
 * Runs the screen for creating or editing one custom program. The intent extra isAddNumber picks
 * the mode: 0 builds a new program, and any other value edits the stored program whose order
 * number arrives as csOrderNum. onCreate calls parseIntent first because initTitle, initView and
 * initFragments all branch on the fields it sets. The CustomProgram held here is handed out
 * through getReadyCustomProgram and written by saveProgram, either as a new database row sent to
 * the device or as an update to an existing row. In edit mode, data callbacks from the shared
 * processor are passed to the fragment that shows that setting.
 */
package com.brinevan.cozzia.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinevan.cozzia.Log.FLog;
import com.brinevan.cozzia.R;
import com.brinevan.cozzia.alertView.AlertView;
import com.brinevan.cozzia.alertView.OnItemClickListener;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.fragment.AddFragment02;
import com.brinevan.cozzia.fragment.AddNewFragment01;
import com.brinevan.cozzia.fragment.ThirdFragment01;
import com.brinevan.cozzia.fragment.ThirdFragment02;
import com.brinevan.cozzia.fragment.ThirdFragment03;
import com.brinevan.cozzia.fragment.ThirdFragment04;
import com.brinevan.cozzia.sql.ProgramDao;
import com.brinevan.cozzia.titleBar.TitleBar;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.LiveDataBus;
import com.brinevan.cozzia.utils.MyViewPager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

public class MessageThirdActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    private TitleBar bar;

    /**
     * Page indicator dots. setPosition marks the dot for the selected page as checked. In edit
     * mode tips05 and tips06 are hidden because the pager has only four pages.
     */
    private ImageView tips01, tips02, tips03,tips04,tips05,tips06;
    private View relationButton;
    public MyViewPager viewpager;
    /**
     * type is the page to open first, isAddNumber selects add mode (0) or edit mode, and
     * csOrderNum is the order number to edit, or -1 if the extra is absent.
     */
    private int type,isAddNumber,csOrderNum;
    private String titleBarName;

    private AddNewFragment01 addNewFragment01;   //新建模式
    private ThirdFragment01 thirdFragment01;
    private ThirdFragment02 thirdFragment02;
    private ThirdFragment03 thirdFragment03;
    private ThirdFragment04 thirdFragment04;

    private AddFragment02 addFragment02;

    /**
     * Set in initView from getInstance. onRestart and the save dialog use it, so neither may run
     * before initView.
     */
    private CozziaDataProcessor cozziaDataProcessor;
    private ProgramDao programDao;
    /**
     * The program being built or edited. In add mode it is a new object with defaults; in edit
     * mode it is the row loaded by order number.
     */
    private CustomProgram customProgram;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitSystemBar(true);
        setContentView(R.layout.activity_message_third);
        // Must come before initTitle and initView, which read isAddNumber, type and titleBarName.
        parseIntent();
        initTitle();
        initView();

        // Runs after initTitle because the observer uses bar.
        titleInflateFinish();
    }

    /**
     * 收到 inflate_finish 事件后隐藏标题栏的添加按钮
     */
    private void titleInflateFinish(){
        // Bound to this activity through observe(this, ...), so LiveData stops delivering events
        // once the activity is destroyed.
        LiveDataBus.get()
                .with("inflate_finish", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        bar.setAddShow(false);
                    }
                });
    }


    /**
     * Overrides without calling super, so nothing is written to outState for this activity's views
     * or fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }


    public void InitSystemBar(boolean isStatus) {
        // The translucent status flag exists from API 19 (KitKat). Older versions skip it and only
        // get the clear tint.
        if (isStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.clear);
    }

    /*是否 状态栏透明情况*/
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Changes only the translucent status bit: OR sets it, and AND with the complement clears
        // it, leaving the other window flags unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    /**
     * Order number of the program. In add mode it is one past the largest stored order number; in
     * edit mode it is csOrderNum. saveProgram resets it to -1 when a check fails.
     */
    private int programId=-1;
    /**
     * 解析意图，
     */
    private void parseIntent() {
        titleBarName = getIntent().getStringExtra("titleBarName");
        FLog.e("parseIntent----->" + titleBarName);
        type = getIntent().getIntExtra("type", 0);
        isAddNumber = getIntent().getIntExtra("isAddNumber",0);
        csOrderNum = getIntent().getIntExtra("csOrderNum",-1);
        programDao = new ProgramDao(this);

        // Add mode: a new program with background "0", every setting zeroed, and the default
        // program time from BleOrderGetUtil.
        if(isAddNumber==0){  //新建进来
            customProgram = new CustomProgram();

            customProgram.setBgId("0");
            // For example, if the highest stored order number is 7, the new program gets 8.
            programId = (int)programDao.getMaxOrderNum()+1;
            FLog.e("proID---->"+programId);
            customProgram.setOrderNum(programId);

            //第一页默认配置
            customProgram.setAirMassage(0);
            //第二页默认配置
            customProgram.setHeadAngle(0);
            customProgram.setBackAngle(0);
            customProgram.setLegAngle(0);
            //第三页默认配置
            customProgram.setWaitPower(0);
            customProgram.setBackHot(0);
            customProgram.setWaistHot(0);
            customProgram.setLegtHot(0);
            customProgram.setHotLevel(0);
            customProgram.setHotTime(0.0F);
            //第四页默认设置
            customProgram.setSmartSitting(0);
            customProgram.setSmartMotion(0);
            customProgram.setProgramTime(BleOrderGetUtil.PROGRAMTIME);
        }else{  //修改进来
            programId = csOrderNum;
            // Edit mode takes the stored row as it is and applies no defaults.
            customProgram = programDao.queryCustomProgram(programId);
        }
    }

    /**
     * Returns the same object that saveProgram stores, so changes made through it are what gets
     * saved.
     */
    public CustomProgram getReadyCustomProgram(){
        return customProgram;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers this activity again as data and connection listener on the shared processor,
        // as initView does.
        cozziaDataProcessor.setDataListener(this);
        cozziaDataProcessor.setConnStateListener(this);
    }

    /**
     * 初始化标题栏，设置标题栏
     */
    private void initTitle() {
        bar = new TitleBar();

        // Only add mode gets a save button. Edit mode is saved when the back key calls
        // saveProgram.
        if (isAddNumber == 0) {
            bar.showBackButton(true)
                    .showTitle(true)
                    .setTitle(getString(R.string.add_new));
            bar.showSubmitImageButton(true)
                    .setSubmitImage(R.mipmap.icon_save)
                    .setSubmitButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveProgram();
                        }
                    });
        } else {
            bar.showBackButton(true)
                    .showTitle(true)
                    .setTitle(titleBarName);
        }

        // commit schedules the transaction rather than running it at once, so bar's views may not
        // exist yet when onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.titleBar, bar)
                .commit();
    }

    /**
     * 保存配置
     */
    private void saveProgram(){
        // Add mode checks in order: the source ID must be non-empty, then the name must be
        // non-empty, then neither may match a stored program.
        if (isAddNumber == 0) {

            if (customProgram.getSrcId()!=null&&!"".equals(customProgram.getSrcId())){  //源ID不为空
                if (customProgram.getName()!=null&&!"".equals(customProgram.getName())){
                    List<CustomProgram> customPrograms = programDao.queryAllCustomProgram();

                    for (CustomProgram mCustomPrograms : customPrograms) {
                        String srcId = mCustomPrograms.getSrcId();
                        String name = mCustomPrograms.getName();
                        // A match on either field blocks the save. For example, a new program with
                        // a new source ID but the name of a stored program is rejected.
                        if (srcId.equals(customProgram.getSrcId()) || name.equals(customProgram.getName())) {
                            Toast.makeText(this, getString(R.string.repeat_name), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    //添加一个对话框
                    new AlertView(null, getString(R.string.sava), getString(R.string.no), new String[]{getString(R.string.yes)}, null,
                            this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position -1 closes the dialog without saving. Any other position
                            // stores the program, sends it to the device and reopens it in edit
                            // mode.
                            if (position == -1) {
                                return;
                            } else {
                                programDao.addProgram(customProgram);
                                // The program's string form goes to the device with its order
                                // number in hex, after the database insert.
                                cozziaDataProcessor.writeData(customProgram.toString(),true,customProgram.getOrderNumHex());

                                // Opens the same program in the edit screen, passing the decimal
                                // order number as both csOrderNum and itemPosition, with
                                // isAddNumber 1. finish then removes this add screen.
                                Intent intent = new Intent(MessageThirdActivity.this, MessageSecActivity.class);
                                intent.putExtra("csOrderNum", customProgram.getOrderNumTen());
                                intent.putExtra("titleBarName", customProgram.getName());
                                intent.putExtra("itemPosition", customProgram.getOrderNumTen());
                                intent.putExtra("isAddNumber", 1);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_enter,R.anim.activity_out);
                                finish();
                            }
                        }
                    }).show();
                }else{
                    // A failed check clears programId, shows the warning and jumps back to the
                    // first page.
                    programId =-1;
                    Toast.makeText(this, getString(R.string.warn2), Toast.LENGTH_SHORT).show();
                    viewpager.setCurrentItem(0);
                }

            }else{
                programId =-1;
                Toast.makeText(this, getString(R.string.warn), Toast.LENGTH_SHORT).show();
                viewpager.setCurrentItem(0);
                return;
            }
        } else {
            // Edit mode saves without the checks: it resets program time to the default, updates
            // the row and closes the screen.
            customProgram.setProgramTime(BleOrderGetUtil.PROGRAMTIME);
            programDao.upDateProgram(customProgram);
            finish();
        }
    }


    /**
     * 查找view,以及设置监听器
     */
    public void initView() {

        tips01 = (ImageView) findViewById(R.id.tips01);
        tips02 = (ImageView) findViewById(R.id.tips02);
        tips03 = (ImageView) findViewById(R.id.tips03);
        tips04 = (ImageView) findViewById(R.id.tips04);

        tips05 = (ImageView) findViewById(R.id.tips05);
        tips06 = (ImageView) findViewById(R.id.tips06);

        relationButton = findViewById(R.id.relationButton);


        viewpager = (MyViewPager) findViewById(R.id.viewpager);
        // A limit of 5 is above the largest page count of 4, so every page stays created while the
        // user swipes.
        viewpager.setOffscreenPageLimit(5);
        viewpager.setAdapter(new ViewPagerAdpter(getSupportFragmentManager()));
        // setPosition is called directly because the page listener is attached only afterwards and
        // would miss this first selection.
        viewpager.setCurrentItem(type);
        setPosition(type);

        viewpager.setOnPageChangeListener(this);
        // Add mode hides the related button. Edit mode hides the fifth and sixth dots to match its
        // four pages.
        if (isAddNumber== 0){  //新建模式
            relationButton.setVisibility(View.GONE);
        }else {
            relationButton.setVisibility(View.VISIBLE);
            tips05.setVisibility(View.GONE);
            tips06.setVisibility(View.GONE);
        }
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        cozziaDataProcessor.setDataListener(this);
        cozziaDataProcessor.setConnStateListener(this);
        // ViewPagerAdpter.getItem hands out the fragment objects created here.
        initFragments();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with swipes and setCurrentItem calls.
        setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initFragments() {
        addNewFragment01 = new AddNewFragment01();
        addFragment02 = new AddFragment02();
        thirdFragment01 = new ThirdFragment01();
        thirdFragment02 = new ThirdFragment02();
        thirdFragment03 = new ThirdFragment03();
        thirdFragment04 = new ThirdFragment04();

        // Every fragment is told the mode, although in add mode the pager shows only
        // addNewFragment01.
        if (isAddNumber == 0) {
            addFragment02.isAddMode(true);
            thirdFragment04.isAddMode(true);
            addNewFragment01.isAddMode(true);
            thirdFragment03.isAddMode(true);
            thirdFragment01.isAddMode(true);
            thirdFragment02.isAddMode(true);
        } else {
            addFragment02.isAddMode(false);
            thirdFragment04.isAddMode(false);
            addNewFragment01.isAddMode(false);
            thirdFragment03.isAddMode(false);
            thirdFragment01.isAddMode(false);
            thirdFragment02.isAddMode(false);
        }
    }


    /**
     * Sets the dot at index type to checked and the others to unchecked. A value outside 0 to 5
     * changes nothing.
     */
    public void setPosition(int type) {
        if (type == 0) {
            tips01.setImageResource(R.mipmap.round_checked);
            tips02.setImageResource(R.mipmap.round_unchecked);
            tips03.setImageResource(R.mipmap.round_unchecked);
            tips04.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_unchecked);
            tips06.setImageResource(R.mipmap.round_unchecked);
        } else if (type == 1) {
            tips01.setImageResource(R.mipmap.round_unchecked);
            tips02.setImageResource(R.mipmap.round_checked);
            tips03.setImageResource(R.mipmap.round_unchecked);
            tips04.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_unchecked);
        } else if(type == 2){
            tips01.setImageResource(R.mipmap.round_unchecked);
            tips02.setImageResource(R.mipmap.round_unchecked);
            tips03.setImageResource(R.mipmap.round_checked);
            tips04.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_unchecked);
            tips06.setImageResource(R.mipmap.round_unchecked);
        }else if(type == 3){

                tips01.setImageResource(R.mipmap.round_unchecked);
                tips02.setImageResource(R.mipmap.round_unchecked);
                tips03.setImageResource(R.mipmap.round_unchecked);
                tips04.setImageResource(R.mipmap.round_checked);
                tips05.setImageResource(R.mipmap.round_unchecked);
                tips06.setImageResource(R.mipmap.round_unchecked);
        }else if(type == 4){
            tips01.setImageResource(R.mipmap.round_unchecked);
            tips02.setImageResource(R.mipmap.round_unchecked);
            tips03.setImageResource(R.mipmap.round_unchecked);
            tips04.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_checked);
            tips06.setImageResource(R.mipmap.round_unchecked);
        }else if(type == 5){
            tips01.setImageResource(R.mipmap.round_unchecked);
            tips02.setImageResource(R.mipmap.round_unchecked);
            tips03.setImageResource(R.mipmap.round_unchecked);
            tips04.setImageResource(R.mipmap.round_unchecked);
            tips05.setImageResource(R.mipmap.round_unchecked);
            tips06.setImageResource(R.mipmap.round_checked);
        }
    }

    /**
     * ViewPager的适配器
     */
    public class ViewPagerAdpter extends FragmentPagerAdapter {

        public ViewPagerAdpter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // In add mode, position 0 gives addNewFragment01. In edit mode, position 0 gives
            // thirdFragment01, 1 gives thirdFragment03, 2 gives thirdFragment02, and 3 or any
            // higher position gives thirdFragment04.
            return isAddNumber==0 ? (position == 0 ? addNewFragment01:null) : (position == 0 ? thirdFragment01 : (position == 2 ? thirdFragment02: (position == 1 ? thirdFragment03 : thirdFragment04)));
        }

        @Override
        public int getCount() {
            // One page when adding and four when editing. getItem relies on this count to stay
            // inside its mapping.
            return isAddNumber==0 ? 1:4;
        }
    }

    /**
     * This and the callbacks below pass the reported device state to the fragment that shows it,
     * but only in edit mode and only when that fragment exists.
     */
    @Override
    public void partsHot(int partCode, boolean ON_OFF) {
        if (thirdFragment02!=null&&isAddNumber!=0){
            thirdFragment02.synchroHotState(partCode,ON_OFF);
        }
    }

    @Override
    public void hotLevel(int hotLevel) {
        if (thirdFragment02!=null&&isAddNumber!=0){
            thirdFragment02.synchroTemprature(hotLevel);
        }
    }

    @Override
    public void hotTotalTime(float hour) {
        if (thirdFragment02!=null&&isAddNumber!=0){
            thirdFragment02.synchroTimer(hour);
        }
    }

    @Override
    public void isOnGasDischarge(boolean isOrNo) {
        if (thirdFragment03!=null&&isAddNumber!=0){
            thirdFragment03.synOnGasDischarge(isOrNo);
        }
    }

    @Override
    public void waitPower(int powerLevel) {
        if (thirdFragment03!=null&&isAddNumber!=0){
            thirdFragment03.synWaitPower(powerLevel);
        }
    }

    @Override
    public void SmartMotionTime(int minute) {
        if (thirdFragment04!=null&&isAddNumber!=0){
            thirdFragment04.synSmartMotion(minute);
        }
    }

    @Override
    public void SmartSittingTime(int hour) {
        if (thirdFragment04!=null&&isAddNumber!=0){
            thirdFragment04.synSmartSitting(hour);
        }
    }

    @Override
    public void airProgramSelected(String which) {
        if (addFragment02!=null&&isAddNumber!=0){
            addFragment02.synAirProgram(which);
        }
    }

    @Override
    public void stateChange(int newState) {
        // A disconnect closes the screen and tells the user the device is disconnected; this is
        // posted to the UI thread because the callback may arrive on another thread.
        if (newState == BleManager.DISCONNECTED){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageThirdActivity.this.finish();
                    Toast.makeText(MessageThirdActivity.this, getString(R.string.device_disconn), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Back never falls through to the default handling; it runs saveProgram, which in add mode
     * leaves only after a confirmed save. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                saveProgram();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void isOnZeroGravity(boolean zeroMode) {
        // Zero gravity reports go to thirdFragment01 under the same edit-mode check.
        if (thirdFragment01!=null&&isAddNumber!=0){
            thirdFragment01.synchroZeroGravity(zeroMode);
        }
    }
}
