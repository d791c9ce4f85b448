/*
 * Checks the chair protocol as hex text: frames built for single orders and programs, how a status
 * frame is split into listener calls, and when an order is resent. Expected frames come from
 * frame, so each case names bytes rather than hex text. The status test records calls through a
 * dynamic proxy of the listener interface. The resend test swaps in a service that records written
 * hex and drives the resend thread's looper by hand.
 */
package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleService;
import com.brinevan.cozzia.bluetooth.CozziaDataProcessor;
import com.brinevan.cozzia.bluetooth.IDataParser;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules: the frames the app builds, how it reads the chair's status frame, and its resend of orders. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final CozziaDataProcessor processor = CozziaDataProcessor.getInstance();

    /** Single orders and program frames: header, fields in order, heat bits, hot time * 12, low-byte sum. */
    @Test
    public void framesCarryFieldsAndChecksum() {
        // These bytes sum to 357, whose low byte 0x65 ends the expected text, so the checksum is
        // asserted along with the bytes 02 and 01 of "0201".
        assertEquals(frame(0xAA, 0x01, 0xB0, 0x07, 0x02, 0x01), BleOrderGetUtil.getSingleOrder("0201"));
        CustomProgram zeroGravity = BleOrderGetUtil.generateDefaultProgram().get(0);
        assertEquals(frame(0xAA, 0x01, 0xB1, 0x10, 1, 0, 0, 30, 20, 0, 0x00, 6, 0, 0, 30), zeroGravity.toString());

        CustomProgram custom = new CustomProgram();
        custom.setOrderNum(7);
        custom.setAirMassage(2);
        custom.setHeadAngle(5);
        custom.setBackAngle(40);
        custom.setLegAngle(35);
        custom.setWaitPower(3);
        custom.setHotLevel(1);
        custom.setLegtHot(1);
        custom.setWaistHot(0);
        custom.setBackHot(1);
        custom.setHotTime(0.99f);
        custom.setSmartSitting(2);
        custom.setSmartMotion(30);
        custom.setProgramTime(15);
        // Heat flags leg 1, waist 0, back 1 and level 1 arrive packed in the single byte 0x0D. Hot
        // time 0.99 arrives as 11, because 0.99 * 12 = 11.88 is cut to a whole number.
        assertEquals(frame(0xAA, 0x01, 0xB1, 0x10, 7, 2, 5, 40, 35, 3, 0x0D, 11, 2, 30, 15), custom.toString());
    }

    /** Each byte and bit of a status frame reaches the listener as its own value. */
    @Test
    public void statusFrameIsReadByteByByte() {
        final List<String> calls = new ArrayList<>();
        // Each listener call becomes one string: the method name followed by its arguments joined
        // by ", " without brackets. So partsAngle(1, 5) is stored as "partsAngle1, 5", in call
        // order.
        processor.setDataListener((IDataParser) Proxy.newProxyInstance(IDataParser.class.getClassLoader(),
                new Class<?>[]{IDataParser.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String text = Arrays.toString(args);
                        calls.add(method.getName() + text.substring(1, text.length() - 1));
                        return null;
                    }
                }));
        // Here 0x1B sets all four flags read first, and 0xF6 and 0x80 come back as the signed
        // angles -10 and -128. 0xFB yields wait power 3, and 18 gives hot time 1.5, which is 18 /
        // 12.
        processor.receiveData(frame(0xAA, 0x01, 0xB2, 0x12, 0x1B, 0x0E, 0x07, 2, 5, 0xF6, 0x80, 0xFB, 0x0D, 18, 3, 0, 25));
        assertEquals(Arrays.asList("switchStatustrue", "isPausetrue", "isOnZeroGravitytrue", "isOnGasDischargetrue",
                "responeCommand0E", "excutingProgramOrderNum07", "airProgramSelectedStretch",
                "partsAngle1, 5", "partsAngle2, -10", "partsAngle3, -128", "waitPower3",
                "partsHot5, true", "partsHot4, false", "partsHot6, true", "hotStatetrue", "hotLevel1",
                "hotTotalTime1.5", "SmartSittingTime3", "SmartMotionTime0", "smartStatefalse", "programTime25"), calls);

        calls.clear();
        // 0x04 sets none of those four flags, 0x05 yields wait power 5 and 6 gives hot time 0.5.
        // Air program 1 is named "Air Massage", where 2 gave "Stretch".
        processor.receiveData(frame(0xAA, 0x01, 0xB2, 0x12, 0x04, 0x01, 0x00, 1, 0, 0, 0, 0x05, 0x02, 6, 0, 0, 0));
        assertEquals(Arrays.asList("switchStatusfalse", "isPausefalse", "isOnZeroGravityfalse", "isOnGasDischargefalse",
                "responeCommand01", "excutingProgramOrderNum00", "airProgramSelectedAir Massage",
                "partsAngle1, 0", "partsAngle2, 0", "partsAngle3, 0", "waitPower5",
                "partsHot5, false", "partsHot4, true", "partsHot6, false", "hotStatetrue", "hotLevel0",
                "hotTotalTime0.5", "SmartSittingTime0", "SmartMotionTime0", "smartStatetrue", "programTime0"), calls);

        calls.clear();
        processor.receiveData(frame(0xAA, 0x01, 0xB2, 0x12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals("airProgramSelectednone", calls.get(6));
        assertEquals("hotStatefalse", calls.get(14));
        calls.clear();
        // An air program byte of 3 makes no airProgramSelected call at all, so index 6 holds the
        // first angle call instead.
        processor.receiveData(frame(0xAA, 0x01, 0xB2, 0x12, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals("partsAngle1, 0", calls.get(6));
    }

    /** An order that needs it is sent once more 500 ms later unless the reply answers it on the right byte. */
    @Test
    public void unansweredOrderIsResentOnce() {
        final List<String> sent = new ArrayList<>();
        processor.setDataListener(null);
        processor.setServiceSource(new BleService() {
            @Override
            public void writeData(byte[] values) {
                StringBuilder hex = new StringBuilder();
                for (byte b : values) {
                    hex.append(String.format("%02X", b & 0xFF));
                }
                // Synchronized because writes can come from the resend thread as well as the test
                // thread.
                synchronized (sent) {
                    sent.add(hex.toString());
                }
            }
        });
        String pause = BleOrderGetUtil.getSingleOrder("0200");
        processor.writeData(pause, true, "02");
        // Idling by hand shows the timing: nothing more at 499 ms, exactly one repeat once 501 ms
        // have passed, and no third send in the next 2000 ms.
        ShadowLooper repeat = repeatLooper();
        repeat.idleFor(Duration.ofMillis(499));
        assertEquals(Arrays.asList(pause), sent);
        repeat.idleFor(Duration.ofMillis(2));
        assertEquals(Arrays.asList(pause, pause), sent);
        repeat.idleFor(Duration.ofMillis(2000));
        assertEquals(2, sent.size());

        // "0201" checked as "02" is answered by 0x02 in the response byte. "0E01" is still resent,
        // because 0x0E appears only in the running-program byte. The program frame checked as "03"
        // is answered by 0x03 in that running-program byte.
        assertResends(sent, BleOrderGetUtil.getSingleOrder("0201"), "02", 0x02, 0x00, false);
        assertResends(sent, BleOrderGetUtil.getSingleOrder("0E01"), "0E", 0x01, 0x0E, true);
        CustomProgram program = BleOrderGetUtil.generateDefaultProgram().get(2);
        assertResends(sent, program.toString(), "03", 0x00, 0x03, false);

        sent.clear();
        // With the resend flag false the order goes out once and is not repeated.
        processor.writeData(BleOrderGetUtil.getSingleOrder("1701"), false, "");
        repeat.idleFor(Duration.ofMillis(2000));
        assertEquals(1, sent.size());
    }

    private void assertResends(List<String> sent, String order, String check, int answered, int running,
                               boolean resent) {
        sent.clear();
        processor.writeData(order, true, check);
        processor.receiveData(frame(0xAA, 0x01, 0xB2, 0x12, 0x01, answered, running, 0, 0, 0, 0, 0, 0, 6, 0, 0, 30));
        repeatLooper().idleFor(Duration.ofMillis(1000));
        assertEquals(resent ? Arrays.asList(order, order) : Arrays.asList(order), sent);
    }

    /**
     * Looked up after a writeData call, since the test expects the resend thread to exist by then;
     * if none is found the test fails.
     */
    private static ShadowLooper repeatLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("reapeat_thread".equals(looper.getThread().getName())) {
                return shadowOf(looper);
            }
        }
        throw new AssertionError("no resend thread");
    }

    /**
     * Each argument must lie in 0..255 to print as two hex digits. The appended checksum is the
     * sum of all of them masked to its low byte.
     */
    private static String frame(int... bytes) {
        StringBuilder hex = new StringBuilder();
        int sum = 0;
        for (int b : bytes) {
            hex.append(String.format("%02X", b));
            sum += b;
        }
        return hex.append(String.format("%02X", sum & 0xFF)).toString();
    }
}
