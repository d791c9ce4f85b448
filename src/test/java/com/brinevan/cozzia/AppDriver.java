package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevan.cozzia.activity.MainActivity;
import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.standin.ChairStandIn;
import com.brinevan.cozzia.utils.BleOrderGetUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would: the home screen, the connect steps against the chair stand-in,
 * and the screens the app asks Android to start. One app flow per test class (each class runs in
 * its own JVM, since the app keeps its Bluetooth state in statics).
 */
public final class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ChairStandIn chair;
    public MainActivity main;

    public AppDriver() {
        // Granted before the first activity is built. DeviceListJobTest grants the same pair
        // itself when it runs without a driver.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        chair = ChairStandIn.install(app);
    }

    /** Opens the launcher screen, not connected. */
    public MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chair.idle();
        return main;
    }

    /** Opens the home screen and connects to the chair from a tap on power, as in job 2. */
    public MainActivity connect() {
        open();
        pick();
        // A connect counts only if the state is CONNECTED, the chair is on, and the first frame
        // written was the 0101 order.
        assertEquals(BleManager.CONNECTED, BleManager.getInstance().getConnState());
        assertTrue(chair.isOn());
        assertEquals(BleOrderGetUtil.getSingleOrder("0101"), chair.getWritten().get(0));
        // Cleared so each test counts its own writes from zero.
        chair.clearWritten();
        return main;
    }

    /** Taps power, picks the chair in the device list and confirms, as in job 2. */
    public void pick() {
        main.findViewById(R.id.power).performClick();
        // 4000 ms lets the scan fill the device list before the latest dialog is read as that
        // list.
        chair.idleFor(4000);
        Dialog list = ShadowDialog.getLatestDialog();
        tap(list, chair.getName());
        tap(list, app.getString(R.string.sure));
        chair.idleFor(2000);
    }

    /** Starts the activity that {@code from} last asked for, as Android would. */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes the next started intent, so two calls see two starts. Null means nothing
        // was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        chair.idle();
        return activity;
    }

    /** A custom program as the editor stores one: its big icon is srcId + 24. */
    public static CustomProgram program(int orderNum, String name, String srcId) {
        CustomProgram program = new CustomProgram();
        program.setOrderNum(orderNum);
        program.setName(name);
        program.setBgId("0");
        program.setSrcId(srcId);
        // Worked number: srcId "7" gives srcBigId "31". A non-numeric srcId throws
        // NumberFormatException.
        program.setSrcBigId(String.valueOf(Integer.parseInt(srcId) + 24));
        return program;
    }

    public static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view reading " + text, view);
        view.performClick();
    }

    /** The view whose text reads {@code text}, or null. */
    public static View find(View view, String text) {
        // contentEquals compares characters against any CharSequence, so styled text still
        // matches. The search is depth-first, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
