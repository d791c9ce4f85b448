/*
 * Turns status replies from the BLE link into IDataParser callbacks and writes hex commands
 * through BleService, with at most one pending resend. writeData sends at once. If asked, and no
 * resend is pending, it stores the command and its expected reply key and arms a 500 ms timer on a
 * background HandlerThread. receiveData parses each reply, then cancels the resend when the key
 * matches. The shared instance's lock guards this pending state.
 */
package com.brinevan.cozzia.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 数据处理类
 */

public class CozziaDataProcessor {
    private static String TAG = CozziaDataProcessor.class.getCanonicalName();
    /**
     * Set when a resend is armed and cleared only by a matching reply; handleMessage posts the
     * resend only while it is true.
     */
    private boolean isExecute = false;
    private static final int REAPEATMSG1 = 15;
    private static final int REAPEATMSG2 = 16;
    private BleService bleService;
    private ReapeatHandler reapeatHandler;
    private HandlerThread reapeatThread;
    /**
     * Command awaiting a reply; while it is non-null, later repeat requests are not tracked. Its
     * length decides which reply byte cancleReapt checks.
     */
    private String willReaptOrder;
    private String usedToCheckCommand;
    private IDataParser iDataParser;
    private ConnStateListener connStateListener;

    public ConnStateListener getConnStateListener() {
        return connStateListener;
    }

    public void setConnStateListener(ConnStateListener connStateListener) {
        this.connStateListener = connStateListener;
    }

    private static final CozziaDataProcessor cozziaDataProcessor = new CozziaDataProcessor();
    private CozziaDataProcessor(){

    }
    public static CozziaDataProcessor getInstance(){
        return cozziaDataProcessor;
    }

    /**
     * 设置数据处理回调接口
     * @param iDataParser  数据处理回调接口
     */
    public void setDataListener(IDataParser iDataParser){
        this.iDataParser = iDataParser;
    }


    public void setServiceSource(BleService bluetoothService) {
        this.bleService = bluetoothService;
    }


    /**
     * Each reply must hold at least 17 bytes, since parseData reads up to byte index 16; callbacks
     * run before the resend check.
     */
    public void receiveData(String response) {
        parseData(response);
        cancleReapt(response);
    }



    /**
     * 数据解析
     * @param hex
     */
    private void parseData(String hex){
        // With no listener nothing is parsed, but the resend check in receiveData still runs.
        if(iDataParser == null)return;

        Log.d(TAG, "respone data-------------》"+hex);
        byte[] data = HexUtils.hexStringToBytes(hex);
        boolean isWorking;
        // Byte 4 holds flags: bit 0 working, bit 1 paused, bit 3 zero gravity, bit 4 gas
        // discharge. For 0x19 (0001 1001) that is working, not paused, on zero gravity and
        // discharging.
        if((data[4] & 0x01) == 0x01){
            isWorking = true;//工作中
        }else{
            isWorking = false;//待机
        }
        iDataParser.switchStatus(isWorking);

        /**
         * 是否暂停
         */
        boolean isPause;
        if((data[4] & 0x02) == 0x02){
            isPause = true;
        }else{
            isPause = false;
        }
        iDataParser.isPause(isPause);


        /**
         * 是否在零重
         */
        boolean isOnZeroGravity;
        if((data[4] & 0x08) == 0x08){
            isOnZeroGravity = true;
        } else {
            isOnZeroGravity = false;
        }

        iDataParser.isOnZeroGravity(isOnZeroGravity);
        /**
         * 是否在排气
         */
        boolean isOnGasDischarge;
        if (((data[4] >>> 4) & 0x01) == 0x01) {
            isOnGasDischarge = true;
        } else {
            isOnGasDischarge = false;
        }

        iDataParser.isOnGasDischarge(isOnGasDischarge);
        //响应指令
        iDataParser.responeCommand(hex.substring(10,12));
        Log.d(TAG, "回复的键值-------->"+hex.substring(10,12));
        // Hex characters 10-12 are byte 5 and 12-14 are byte 6, the same slices cancleReapt
        // matches against checkCommand.
        iDataParser.excutingProgramOrderNum(hex.substring(12,14));

        // Byte 7 values other than 0, 1 or 2 produce no airProgramSelected call.
        if (data[7] == 0x01) {
            iDataParser.airProgramSelected("Air Massage");
        } else if (data[7] == 0x02) {
            iDataParser.airProgramSelected("Stretch");
        }else if (data[7] == 0x00) {
            iDataParser.airProgramSelected("none");
        }
        //头部角度
        Log.d(TAG, "头部角度-------->"+data[8]);
        // Angle bytes pass through signed, so raw values above 0x7F arrive negative.
        iDataParser.partsAngle(IDataParser.ANGLE_PARTS_HEAD,data[8]);
        //靠背角度
        Log.d(TAG, "靠背角度-------->"+data[9]);
        iDataParser.partsAngle(IDataParser.ANGLE_PARTS_BACK,data[9]);
        //小腿角度
        Log.d(TAG, "小腿角度-------->"+data[10]);
        iDataParser.partsAngle(IDataParser.ANGLE_PARTS_LEG,data[10]);
        //腰部位置
        iDataParser.waitPower(data[11] & 0x07);

        /**
         * 加热
         */
        boolean isHotBack = false;
        // Byte 12 bits 0-2 flag back, waist and leg heating, and bit 3 is the level; 0x0D means
        // back and leg on, waist off, level 1.
        if((data[12] & 0x01) == 0x01){
            isHotBack = true;
        }
        iDataParser.partsHot(IDataParser.HOT_PARTS_BACK,isHotBack);

        boolean isHotWaist = false;
        if((data[12] & 0x02) == 0x02){
            isHotWaist = true;
        }
        iDataParser.partsHot(IDataParser.HOT_PARTS_WAIST,isHotWaist);

        boolean isHotLeg = false;
        if((data[12] & 0x04) == 0x04){
            isHotLeg = true;
        }
        // hotState is true if any part flag is set; total time is byte 13 divided by 12, so 24
        // gives 2.0.
        iDataParser.partsHot(IDataParser.HOT_PARTS_LEG,isHotLeg);
        //开启或者关闭
        iDataParser.hotState((isHotBack || isHotWaist || isHotLeg));
        //加热的级别
        iDataParser.hotLevel(((data[12] >>> 3)) & 0x01);
        //加热的时间
        iDataParser.hotTotalTime(data[13]/12f);

        //智能
        iDataParser.SmartSittingTime(data[14]);
        iDataParser.SmartMotionTime(data[15]);
        // Smart state is reported true only when both countdown bytes are zero.
        iDataParser.smartState(data[14] == 0x00 && data[15] == 0x00);
        //程序剩余时间

        iDataParser.programTime(data[16]);
    }

    /**
     *
     * @param hex  需要发送的指令
     * @param isNeedRepeat  是否需要重发
     * @param checkCommand  用于校验是否成功响应返回的指令
     */
    public synchronized void writeData(String hex,boolean isNeedRepeat,String checkCommand){
        // Sent immediately in every case; the thread and handler are created once and then reused.
        sendOrder(hex);
        if (reapeatThread == null) {
            reapeatThread = new HandlerThread("reapeat_thread");
            reapeatThread.start();
        }
        if (reapeatHandler == null) {
            reapeatHandler = new ReapeatHandler(reapeatThread.getLooper(), cozziaDataProcessor);
        }
        // Only one resend is tracked: while willReaptOrder is set, a later command is still sent
        // once, but its repeat flag and checkCommand are ignored.
        if (willReaptOrder == null && isNeedRepeat) {

            willReaptOrder = hex;
            usedToCheckCommand = checkCommand;
            isExecute = true;
            reapeatHandler.sendEmptyMessageDelayed(REAPEATMSG1, 500);
        }
    }

    private void sendOrder(String hex){
        if(bleService != null){
            byte[] data = HexUtils.hexStringToBytes(hex);
            bleService.writeData(data);
        }
    }

    /**
     * Commands under 20 hex characters match on reply byte 5 (characters 10-12), longer ones on
     * byte 6 (characters 12-14); a match clears the order and any queued timer message, so no
     * resend follows.
     */
    private synchronized void cancleReapt(String response){
        boolean isCanleReapt = false;
        if(willReaptOrder != null){
            if(willReaptOrder.length() < 20){
                if(response.substring(10,12).equals(usedToCheckCommand)){
                    isCanleReapt = true;
                }
            }else{
                if(response.substring(12,14).equals(usedToCheckCommand)){
                    isCanleReapt = true;
                }
            }
            if(isCanleReapt){
                willReaptOrder = null;
                reapeatHandler.removeMessages(REAPEATMSG1);
                isExecute = false;
            }
        }
    }

    /**
     * Runs on reapeat_thread; handleMessage fills mCozziaDataProcessor from the WeakReference
     * before posting the runnable that reads it.
     */
    static class ReapeatHandler extends Handler {
        CozziaDataProcessor mCozziaDataProcessor;
        private Runnable reaptRunnable;
        private WeakReference<CozziaDataProcessor> weakReference;
        public ReapeatHandler(Looper looper, CozziaDataProcessor dataProcessor) {
            super(looper);
            weakReference = new WeakReference<CozziaDataProcessor>(dataProcessor);
            reaptRunnable = new Runnable() {
                @Override
                public void run() {
                    // A reply may have cleared the order between the message and this run; then
                    // nothing is sent. Locked like writeData and cancleReapt, so an order armed
                    // meanwhile is not cleared here.
                    synchronized (mCozziaDataProcessor) {
                        if (mCozziaDataProcessor.willReaptOrder != null) {
                            Log.e(TAG, "to repeat command------------------->" + mCozziaDataProcessor.willReaptOrder);
                            mCozziaDataProcessor.sendOrder(mCozziaDataProcessor.willReaptOrder);
                            // Clearing after sending limits each armed command to one resend.
                            mCozziaDataProcessor.willReaptOrder = null;
                        }
                    }
                }
            };
        }

        @Override
        public void handleMessage(Message msg) {
            mCozziaDataProcessor = weakReference.get();
            if (mCozziaDataProcessor.isExecute) {
                mCozziaDataProcessor.reapeatHandler.post(reaptRunnable);
            }
        }
    }



    /**
     * state takes BleManager connection values.
     */
    public interface ConnStateListener{
       public void stateChange(int state);
    }
}
