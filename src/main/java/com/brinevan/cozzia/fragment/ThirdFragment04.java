/*
 * Builds a screen for two timed settings: smart motion in 10-minute steps from 0 to 60, and smart
 * sitting in whole hours from 0 to 8. Outside add mode the picked number is converted with
 * HexUtils.algorismToHex and sent as a "1C" or "1D" order; in add mode only the button text
 * changes. Device values come back through synSmartMotion and synSmartSitting as messages 20 and
 * 19. The handler shows each value with its unit and turns the button grey for 0 or blue
 * otherwise.
 */
package com.brinevan.cozzia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.bean.Data;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.HexUtils;
import com.brinevan.cozzia.dialogWheel.SetTimerWheel;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThirdFragment04 extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ThirdFragment04.class.getCanonicalName();
    private Button smartSittingButton;
    private ArrayList<Data> smartSitingData;
    private View inflate;
    private ArrayList<Data> smartMetiomData;
    private CozziaDataProcessor cozziaDataProcessor;
    private Button smartMotionButton;
    private BleHandler bleHandler;
    private boolean isViewCreat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_third_04, container, false);
        initData();
        initView();
        return inflate;
    }

    /**
     * The label formats are parsed later: motion labels must end in exactly " min", and sitting
     * labels must start with a single-digit hour.
     */
    private void initData() {
        smartMetiomData = new ArrayList<>();
        smartMetiomData.add(new Data(0, "0 min"));
        smartMetiomData.add(new Data(1, "10 min"));
        smartMetiomData.add(new Data(2, "20 min"));
        smartMetiomData.add(new Data(3, "30 min"));
        smartMetiomData.add(new Data(4, "40 min"));
        smartMetiomData.add(new Data(5, "50 min"));
        smartMetiomData.add(new Data(6, "60 min"));
        smartSitingData = new ArrayList<>();
        smartSitingData.add(new Data(0, "0 hr"));
        smartSitingData.add(new Data(1, "1 hr"));
        smartSitingData.add(new Data(2, "2 hr"));
        smartSitingData.add(new Data(3, "3 hr"));
        smartSitingData.add(new Data(4, "4 hr"));
        smartSitingData.add(new Data(5, "5 hr"));
        smartSitingData.add(new Data(6, "6 hr"));
        smartSitingData.add(new Data(7, "7 hr"));
        smartSitingData.add(new Data(8, "8 hr"));
    }

    private void initView() {
        bleHandler = new BleHandler(this);
        smartSittingButton = (Button) inflate.findViewById(R.id.smartsisting);
        smartMotionButton = (Button) inflate.findViewById(R.id.smartmotion);
        TextView smartMotionDes = (TextView) inflate.findViewById(R.id.tv_smart_motion_des);
        TextView smartSittingDes = (TextView) inflate.findViewById(R.id.tv_smart_sitting);
        // The description strings are read as HTML, so markup inside those resources is rendered
        // as styled text.
        smartMotionDes.setText(Html.fromHtml(getResources().getString(R.string.smarMotionDes)));
        smartSittingDes.setText(Html.fromHtml(getResources().getString(R.string.smartSitting)));
        smartSittingButton.setOnClickListener(this);
        smartMotionButton.setOnClickListener(this);
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        isViewCreat = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smartsisting) {
            showSmartSisting();
        }else if(v.getId()==R.id.smartmotion){
            showSmart();
        }
    }

    /**
     * 设置smart motion时间
     */
    private void showSmart() {
        new SetTimerWheel(getActivity(), smartMetiomData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(Data data) {
                // Strips the four-character " min" suffix. For example, "40 min" gives "40", then
                // 40, then algorismToHex(40, 1); "0 min" gives 0.
                String command = HexUtils.algorismToHex(Integer.parseInt(data.getName().substring(0, data.getName().length() - 4)), 1);
                if (!isAddMode) {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1C" + command), true, "1C");
                } else {
                    smartMotionButton.setText(data.getName());
                }

            }
        }).show();

    }

    /**
     * 设置SMartSting时间长度
     */
    private void showSmartSisting() {

        new SetTimerWheel(getActivity(), smartSitingData, new SetTimerWheel.OnDataSelectedListener() {
            @Override
            public void onDataSelected(Data data) {
                // Only the first character is read, so "7 hr" gives 7. Adding a two-digit hour
                // label would send just its first digit.
                String command = HexUtils.algorismToHex(Integer.parseInt(data.getName().substring(0, 1)), 1);
                if (!isAddMode) {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1D" + command), true, "1D");
                } else {
                    smartSittingButton.setText(data.getName());
                }
            }
        }).show();


    }

    /**
     * 同步smart motion数据
     */
    public void synSmartMotion(int smardMortion) {
        if (isViewCreat) {
           // The minutes value is autoboxed as msg.obj for message 20.
           bleHandler.obtainMessage(20,smardMortion).sendToTarget();
        }
    }

    /**
     * 同步smart sisting数据
     */
    public void synSmartSitting(int smartSisting) {
        if (isViewCreat) {

        // The hours value is autoboxed as msg.obj for message 19.
        bleHandler.obtainMessage(19,smartSisting).sendToTarget();
        }
    }
    /**
     * Static, holding the fragment through a WeakReference so pending messages do not keep it
     * strongly reachable; it runs on the looper of the thread that called initView.
     */
    private static class BleHandler extends Handler {
        WeakReference<ThirdFragment04> fragmentWeakReference;

        BleHandler(ThirdFragment04 thirdFragment04) {
            fragmentWeakReference = new WeakReference<>(thirdFragment04);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdFragment04 mThirdFragment04 = fragmentWeakReference.get();
            switch (msg.what) {
                case 19:
                    // Example: 0 shows "0 hr" on a grey oval, while 3 shows "3 hr" on a blue one.
                    mThirdFragment04.smartSittingButton.setText((int)msg.obj + " hr");
                    if ((int)msg.obj < 1) {
                        mThirdFragment04.smartSittingButton.setBackgroundResource(R.mipmap.button_oval_grey);
                    } else {
                        mThirdFragment04.smartSittingButton.setBackgroundResource(R.mipmap.button_oval_blue);
                    }
                    break;
                case 20:
                    // Same rule for minutes: 0 shows "0 min" on grey, and any value of 1 or more
                    // shows blue.
                    mThirdFragment04.smartMotionButton.setText((int)msg.obj + " min");
                    if ((int)msg.obj < 1) {
                        mThirdFragment04.smartMotionButton.setBackgroundResource(R.mipmap.button_oval_grey);
                    } else {
                        mThirdFragment04.smartMotionButton.setBackgroundResource(R.mipmap.button_oval_blue);
                    }
                    break;
            }
        }
    }
}
