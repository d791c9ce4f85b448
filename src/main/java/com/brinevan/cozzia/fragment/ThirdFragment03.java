/*
 * Builds a screen for a single level setting from 0 to 5, chosen with a wheel picker. Outside add
 * mode a choice is sent as order "0B0" followed by the digit; in add mode only the button text
 * changes. Device feedback arrives through synWaitPower and synOnGasDischarge, which post messages
 * 18, 27 and 28 to BleHandler. That handler updates the button, or starts and stops a looping red
 * animation on the lumbar icon.
 */
package com.brinevan.cozzia.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.dialogWheel.SetTimerWheel;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThirdFragment03 extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ThirdFragment03.class.getCanonicalName();
    private View inflate;
    private Button btn_height;
    private ImageView icon_lumbar;
    private ArrayList<Data> heighData;
    private CozziaDataProcessor cozziaDataProcessor;
    private BleHandler bleHandler;
    private boolean isViewcreate;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the fragment machinery adds the
        // view itself.
        inflate = inflater.inflate(R.layout.fragment_third_03, container, false);
        // initView runs before initData; heighData is needed only later, when the picker opens.
        initView();
        initData();
        return inflate;
    }

    private void initData() {
        heighData = new ArrayList<>();
        // Every name is a single digit, which showHeight relies on when it builds a two-digit
        // value after "0B0".
        heighData.add(new Data(0, "0"));
        heighData.add(new Data(1, "1"));
        heighData.add(new Data(2, "2"));
        heighData.add(new Data(3, "3"));
        heighData.add(new Data(4, "4"));
        heighData.add(new Data(5, "5"));
    }

    /**
     * Outside add mode, fills the button from the host's ready custom program. This requires the
     * host activity to be a MessageThirdActivity, or the cast fails. A null program leaves the
     * text unchanged.
     */
    private void proLoadData() {
        if (!isAddMode) {
            CustomProgram customProgram = ((MessageThirdActivity) getActivity()).getReadyCustomProgram();
            if (customProgram != null) {
                btn_height.setText(customProgram.getWaitPower() + "");

            }
        }
    }
    private void initView() {
        bleHandler = new BleHandler(this);
        btn_height = (Button) inflate.findViewById(R.id.btn_height);
        icon_lumbar= (ImageView) inflate.findViewById(R.id.icon_lumbar);
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        btn_height.setOnClickListener(this);
        // The sync methods check this flag so they do not post to a handler that is still null.
        isViewcreate=true;
    }
    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 设置高度
             */
            case R.id.btn_height:
                showHeight();
                break;
        }
    }

    /**
     * 设置高度
     */
    private void showHeight() {
        new SetTimerWheel(getActivity(), heighData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(Data data) {
                if (!isAddMode) {
                    // Example: choosing "3" sends getSingleOrder("0B03"); the result is shown only
                    // when synWaitPower echoes the value back.
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0B0" + data.getName()), true, "0B");
                } else {
                    btn_height.setText(data.getName());
                }
            }
        }).show();


    }
    /**
     * 同步wait程序数据
     *
     */
    public void synWaitPower(int powerLevel) {
        if(isViewcreate){
            // The int is autoboxed into msg.obj and unboxed again in message 18.
            bleHandler.obtainMessage(18,powerLevel).sendToTarget();
        }
    }
    /**
     * 是否开启腰部气囊放气状态
     *
     */
    public void synOnGasDischarge(boolean isOn) {
        if(isViewcreate){
            if(isOn){
                bleHandler.obtainMessage(27).sendToTarget();
            }else{
                bleHandler.obtainMessage(28).sendToTarget();
            }
        }
    }
    /**
     * Keeps animation state between messages: animationStart makes only the first 27 after a 28
     * take effect.
     */
    private static class  BleHandler extends Handler {
        WeakReference<ThirdFragment03> fragmentWeakReference;
         boolean animationStart=false;
        AnimationDrawable redDrawble;
        BleHandler(ThirdFragment03 thirdFragment03) {
            fragmentWeakReference = new WeakReference<>(thirdFragment03);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdFragment03 mThirdFragment03 = fragmentWeakReference.get();
            // A fresh drawable is assigned to redDrawble on every message, before the switch, so
            // the isRunning checks below look at this newly created instance.
            redDrawble=BleOrderGetUtil.createRedDrawble(mThirdFragment03.getActivity());
            switch (msg.what) {
                case 18:
                    mThirdFragment03.btn_height.setText(((int)msg.obj)+"");
                    // Example: level 0 gets a grey oval background, while levels 1 to 5 get blue.
                    if (((int)msg.obj) < 1) {
                        mThirdFragment03.btn_height.setBackgroundResource(R.mipmap.button_oval_grey);
                    } else {
                        mThirdFragment03.btn_height.setBackgroundResource(R.mipmap.button_oval_blue);
                    }
                    break;
                case 27:
                    if(!animationStart){
                        animationStart=true;
                        // A non-null drawable that is not running is set to loop and started on
                        // the icon; otherwise the icon is cleared and stop is called.
                        if(redDrawble!=null&&!redDrawble.isRunning()){
                            redDrawble.setOneShot(false);
                            mThirdFragment03.icon_lumbar.setImageDrawable(redDrawble);
                            redDrawble.start();
                        }else{
                            mThirdFragment03.icon_lumbar.setImageDrawable(null);
                            redDrawble.stop();
                        }
                    }
                    break;
                case 28:
                    // The static lumbar icon is restored only when the drawable is not running,
                    // but animationStart is always reset so the next 27 can start the animation
                    // again.
                    if(redDrawble!=null&&!redDrawble.isRunning()){
                        mThirdFragment03.icon_lumbar.setImageDrawable(null);
                        mThirdFragment03.icon_lumbar.setImageResource(R.mipmap.bj_icon_lumbar);
                        redDrawble.stop();
                    }
                    animationStart=false;
                    break;
            }
        }
    }

}
