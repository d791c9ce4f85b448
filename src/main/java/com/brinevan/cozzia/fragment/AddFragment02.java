/*
 * Drives two mutually exclusive switches for the air-pressure choice: air massage or stretch. In
 * add mode, checking one switch unchecks the other and records 1 or 2 on the activity's ready
 * custom program, and no order is sent. Otherwise dragging is turned off and drag events go to
 * onDrag, which sends a single on/off order through the shared data processor. synAirProgram lets
 * outside code mirror a choice into the switches through the handler and record 0, 1 or 2, but
 * only once initView has run.
 */
package com.brinevan.cozzia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.switchButton.SwitchButton;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.lang.ref.WeakReference;

public class AddFragment02 extends BaseFragment implements SwitchButton.OnDragListener{

    private SwitchButton airSwitchBtn;
    private SwitchButton stretchBtn;
    private BleHandler bleHandler;
    /**
     * Set at the end of initView; synAirProgram checks it so calls made before the view exists are
     * dropped instead of touching null switches.
     */
    private boolean isViewCreat;
    private CozziaDataProcessor cozziaDataProcessor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        View inflate = inflater.inflate(R.layout.add_fragment_02,null);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        bleHandler = new BleHandler(this);
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        airSwitchBtn = (SwitchButton) inflate.findViewById(R.id.airSwitchBtn);
        stretchBtn = (SwitchButton) inflate.findViewById(R.id.stretchSwitchBtn);
        // Both start off; the real state arrives later through synAirProgram or user input.
        airSwitchBtn.setChecked(false);
        stretchBtn.setChecked(false);
        if(isAddMode){
            airSwitchBtn.setCanBeDrag(true);
            stretchBtn.setCanBeDrag(true);
            airSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Only the checked transition acts, so unchecking a switch leaves the
                    // program's last recorded value unchanged.
                    if(isChecked){
                        // Keeps the two switches exclusive before recording 1 for air massage.
                        stretchBtn.setChecked(false);
                        ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setAirMassage(1);
                    }
                }
            });
            stretchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    if(isChecked){
                        airSwitchBtn.setChecked(false);
                        ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setAirMassage(2);
                    }
                }
            });
        }else {
            // Outside add mode, canBeDrag is turned off and drag events are routed to onDrag,
            // which sends orders to the device.
            airSwitchBtn.setCanBeDrag(false);
            stretchBtn.setCanBeDrag(false);
            airSwitchBtn.setOnDragListener(this);
            stretchBtn.setOnDragListener(this);
        }

        isViewCreat = true;
    }

    /**
     *同步气压程序的选择
     * @param which 气压程序：Stretch、Air Massage 或 none
     */
    public void synAirProgram(String which) {
        if(isViewCreat){
            Log.d("ContentValues", "气压程序的选择-------->" + which);
            if("Stretch".equals(which)){
                // Switch changes are posted to the handler, created on the thread running
                // onCreateView, so callers on other threads do not touch the views directly; 7
                // means stretch on and air off, and the program records 2.
                bleHandler.obtainMessage(7).sendToTarget();
                ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setAirMassage(2);
            }else if("Air Massage".equals(which) ){
                // Message 6 checks air and unchecks stretch; the program records 1.
                bleHandler.obtainMessage(6).sendToTarget();
                ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setAirMassage(1);
            }else if("none".equals(which)){
                // Message 8 clears both switches and the program records 0; any other string
                // changes nothing.
                bleHandler.obtainMessage(8).sendToTarget();
                ((MessageThirdActivity) getActivity()).getReadyCustomProgram().setAirMassage(0);
            }
        }
    }

    @Override
    public void onDrag(SwitchButton view) {
        // The switch's current checked state picks the order: checked sends the "00" form,
        // unchecked sends "01". For example, dragging an unchecked air switch sends "0E01"; the
        // last argument repeats the order's first two characters.
        switch (view.getId()){
            case R.id.airSwitchBtn:
                if(airSwitchBtn.isChecked()){
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0E00"), true, "0E");
                }else {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0E01"), true, "0E");
                }
                break;
            case R.id.stretchSwitchBtn:
                if(stretchBtn.isChecked()){
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0F00"), true, "0F");
                }else {
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("0F01"), true, "0F");
                }
                break;
        }
    }

    /**
     * Static, and holds the fragment only weakly, so queued messages do not keep the fragment
     * reachable.
     */
    static class BleHandler extends Handler {
        WeakReference<AddFragment02> fragmentWeakReference;

        BleHandler(AddFragment02 fragment) {
            this.fragmentWeakReference = new WeakReference<AddFragment02>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AddFragment02 mAddFragment02 = fragmentWeakReference.get();
            // The what codes 6, 7 and 8 match those posted by synAirProgram; any other code is
            // ignored.
            switch (msg.what) {
                case 6:
                    mAddFragment02.airSwitchBtn.setChecked(true);
                    mAddFragment02.stretchBtn.setChecked(false);
                    break;
                case 7:
                    mAddFragment02.airSwitchBtn.setChecked(false);
                    mAddFragment02.stretchBtn.setChecked(true);
                    break;
                case 8:
                    mAddFragment02.airSwitchBtn.setChecked(false);
                    mAddFragment02.stretchBtn.setChecked(false);
                    break;

                default:
                    break;
            }
        }
    }
}
