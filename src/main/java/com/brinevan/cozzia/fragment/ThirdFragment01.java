package com.brinevan.cozzia.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinevan.cozzia.R;
import com.brinevan.cozzia.activity.MessageThirdActivity;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import java.lang.ref.WeakReference;

/**
 * Drives press-and-hold buttons that move the chair's head, back and legs, plus a zero-gravity
 * button. Pressing a direction button tints it and, outside add mode, starts a background thread
 * that repeats that direction's order every 200 ms until the button is released, a newer press
 * starts, or the page is hidden. Pressing zero gravity sends one order per press. While any button
 * is held, the activity's view pager is locked so the swipe is not taken as a page change.
 * synchroZeroGravity lets outside code start or stop the zero-gravity animation through the
 * handler.
 */
public class ThirdFragment01 extends BaseFragment implements View.OnTouchListener {

    private ImageView headDown;
    private ImageView headUp;
    private ImageView backDown;
    private ImageView backUp;
    private ImageView legDown;
    private ImageView legUp;
    /**
     * True from ACTION_DOWN until release, cancel or page hide; it is written on the main thread
     * and read by the loop thread, hence volatile.
     */
    private volatile boolean longClickFlag;
    /** Counts the presses, so the loop of an earlier press ends once a new press starts. */
    private volatile int pressCount;

    private CozziaDataProcessor cozziaDataProcessor;
    private BleHandler bleHandler;
    private ImageView zeroGraty;
    private boolean isViewCreat;
    /**
     * Direction codes passed to oprateChair and matched in controlChari; they follow the Javadoc's
     * numbering from 1 to 6.
     */
    private final static int HEAD_UP = 1;
    private final static int HEAD_DOWN = 2;
    private final static int BACK_UP = 3;
    private final static int BACK_DOWN = 4;
    private final static int LEG_UP = 5;
    private final static int LEG_DOWN = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_third_01, null);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        headDown = (ImageView) inflate.findViewById(R.id.headAngle_down);
        headUp = (ImageView) inflate.findViewById(R.id.headAngle_up);
        backDown = (ImageView) inflate.findViewById(R.id.backAngle_down);
        backUp = (ImageView) inflate.findViewById(R.id.backAngle_up);
        legDown = (ImageView) inflate.findViewById(R.id.legAngle_down);
        legUp = (ImageView) inflate.findViewById(R.id.legAngle_up);
        zeroGraty = (ImageView) inflate.findViewById(R.id.zero_graty);
        cozziaDataProcessor = CozziaDataProcessor.getInstance();
        bleHandler = new BleHandler(this);

        headUp.setOnTouchListener(this);
        headDown.setOnTouchListener(this);
        legDown.setOnTouchListener(this);
        legUp.setOnTouchListener(this);
        backDown.setOnTouchListener(this);
        backUp.setOnTouchListener(this);

        // Zero gravity shares onTouch so it gets the tint and pager lock, but its order is not
        // repeated.
        zeroGraty.setOnTouchListener(this);
        isViewCreat = true;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true so this view keeps getting the whole gesture, including ACTION_UP.
        // A cancelled gesture ends like a release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both the flag and the new press count are set before oprateChair starts the
                // thread, so the new loop's first check passes.
                longClickFlag = true;
                pressCount++;
                int overlay = getResources().getColor(R.color.bgColor_overlay);
                switch (v.getId()){
                    case R.id.headAngle_down:
                        headDown.setColorFilter(overlay);
                        // oprateChair captures the press count now, which ties the thread to this
                        // press.
                        oprateChair(HEAD_DOWN);
                        break;
                    case R.id.headAngle_up:
                        headUp.setColorFilter(overlay);
                        oprateChair(HEAD_UP);
                        break;
                    case R.id.backAngle_down:
                        backDown.setColorFilter(overlay);
                        oprateChair(BACK_DOWN);
                        break;
                    case R.id.backAngle_up:
                        backUp.setColorFilter(overlay);
                        oprateChair(BACK_UP);
                        break;
                    case R.id.legAngle_down:
                        legDown.setColorFilter(overlay);
                        oprateChair(LEG_DOWN);
                        break;
                    case R.id.legAngle_up:
                        legUp.setColorFilter(overlay);
                        oprateChair(LEG_UP);
                        break;
                    case R.id.zero_graty:
                        zeroGraty.setColorFilter(overlay);
                        if(!isAddMode){
                            // Sends a single "1601" order per press outside add mode; the last
                            // argument repeats the order's first two characters.
                            cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1601"), true, "16");
                        }
                        break;
                    default:
                        break;
                }
                ((MessageThirdActivity) getActivity()).viewpager.setNoScroll(true);
                break;
            // Clears the tint on every button, not only the touched one, then drops longClickFlag
            // so a running loop exits at its next check.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((MessageThirdActivity) getActivity()).viewpager.setNoScroll(false);
                headUp.clearColorFilter();
                headDown.clearColorFilter();

                backUp.clearColorFilter();
                backDown.clearColorFilter();

                legUp.clearColorFilter();
                legDown.clearColorFilter();

                zeroGraty.clearColorFilter();

                longClickFlag = false;
                break;
        }
        return true;
    }

    /**
     * 下发座椅调节指令
     *
     * @param which 1.头部升高 2.头部降低 3.背部升高 4.背部降低 5.腿部升高 6.腿部降低
     */
    public void oprateChair(final int which) {
        //如果是添加模式，则不下发指令
        if(!isAddMode){
            // Captured on the main thread before the thread starts; reading pressCount inside the
            // thread could pick up a later press.
            final int press = pressCount;
            // A new thread per press keeps the 200 ms sleep loop off the main thread.
            new Thread() {
                public void run() {
                    controlChari(which, press);
                }
            }.start();
        }

    }

    /**
     * Synchronized, so a second press waits until the first loop ends rather than sending two
     * orders at once; the first loop ends within 200 ms, as its press is no longer the latest.
     */
    private synchronized void controlChari(int which, int press) {
        // The check runs before the first send, so a press released before this thread gets the
        // lock sends nothing. For example, press A (count 1) is followed by press B (count 2): A's
        // loop sees 1 != 2 and stops.
        while (longClickFlag && press == pressCount) {
            switch (which) {
                case HEAD_UP://头部升高
                    // Repeated moves pass false and an empty string, unlike the single orders,
                    // which pass true and the code prefix.
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1001"), false, "");
                    break;
                case HEAD_DOWN://头部降低
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1101"), false, "");
                    break;
                case BACK_UP://背部升高
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1201"), false, "");
                    break;
                case BACK_DOWN://背部降低
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1301"), false, "");
                    break;
                case LEG_UP://腿部升高
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1401"), false, "");
                    break;
                case LEG_DOWN://腿部降低
                    cozziaDataProcessor.writeData(BleOrderGetUtil.getSingleOrder("1501"), false, "");
                    break;
                default:
                    break;
            }
            try {
                // Sets the 200 ms gap between repeated orders; an interrupt is only logged and the
                // loop continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //Fragment切换时 isVisibleToUser=false时停止座椅调节
        if (!isVisibleToUser) {
            // Hiding the page stops any running move loop; tints and the pager lock are left as
            // they are.
            longClickFlag = false;
        }
    }

    public void synchroZeroGravity(boolean isOnZerogravity) {
        // Ignored until initView has run.
        if(isViewCreat){
            if(isOnZerogravity){
                // Message 25 starts the looping zero-gravity animation and 26 stops it; posting
                // them to the handler runs the view changes on the handler's thread.
                bleHandler.obtainMessage(25).sendToTarget();
            }else {
                bleHandler.obtainMessage(26).sendToTarget();
            }
        }
    }

    static class BleHandler extends Handler {
        WeakReference<ThirdFragment01> fragmentWeakReference;
        /**
         * Replaced on every message with the result of createZeroDrawble.
         */
        AnimationDrawable drawble;
        /**
         * Makes repeated 25 messages no-ops until a 26 resets it.
         */
        boolean animationStart = false;

        BleHandler(ThirdFragment01 fragment) {
            this.fragmentWeakReference = new WeakReference<ThirdFragment01>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ThirdFragment01 mThirdFragment01 = fragmentWeakReference.get();
            drawble = BleOrderGetUtil.createZeroDrawble(mThirdFragment01.getActivity());
            switch (msg.what) {
                case 25:
                    if(!animationStart){
                        animationStart = true;
                        if (null != drawble && !drawble.isRunning()) {
                            // Not one-shot, so the frames repeat until stopped.
                            drawble.setOneShot(false);//图片循环播放
                            mThirdFragment01.zeroGraty.setImageDrawable(drawble);
                            drawble.start();
                        } else {
                            mThirdFragment01.zeroGraty.setImageDrawable(null);
                            drawble.stop();
                        }
                    }
                    break;
                case 26:
                    if(null != drawble){
                        drawble.stop();
                    }
                    // Reset so the next 25 message can start the animation again.
                    animationStart= false;
                    // Restores the static zero-gravity image in place of the animation.
                    mThirdFragment01.zeroGraty.setImageResource(R.mipmap.bj_zero_icon);
                    break;
                default:
                    break;
            }
        }
    }
}
