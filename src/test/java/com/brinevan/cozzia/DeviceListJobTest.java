package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.brinevan.cozzia.activity.MainActivity;
import com.brinevan.cozzia.bluetooth.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 2 branches: the device list's confirm-without-choice, refresh and cancel, and a scan that finds nothing. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    /** Confirm with no row warns, refresh scans again, cancel closes the list and stops the scan. */
    @Test
    public void deviceListButtons() {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.open();
        main.findViewById(R.id.power).performClick();
        driver.chair.idleFor(4000);
        Dialog list = ShadowDialog.getLatestDialog();
        // Confirm is tapped while no row is selected; the app must warn and close the list instead
        // of connecting.
        AppDriver.tap(list, driver.app.getString(R.string.sure));
        driver.chair.idleFor(2000);
        assertEquals(driver.app.getString(R.string.choose_bluetooth_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isShowing());
        // No service and no connection: a confirm without a choice starts nothing.
        assertNull(driver.chair.getService());
        assertFalse(driver.chair.isConnected());

        // The second tap on power shows the same dialog object again, which is why the earlier
        // reference is checked for isShowing.
        main.findViewById(R.id.power).performClick();
        driver.chair.idleFor(1500);
        assertTrue(list.isShowing());
        AppDriver.tap(list, driver.app.getString(R.string.refresh));
        driver.chair.idle();
        // While the refresh scan runs, the scanning dialog is the newest dialog.
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning.isShowing());
        assertNotNull(AppDriver.find(scanning.getWindow().getDecorView(), driver.app.getString(R.string.device_scan)));
        driver.chair.idleFor(1500);
        // About 1.5 seconds later, the scanning dialog is gone and the list is back, now showing
        // the chair's name.
        assertFalse(scanning.isShowing());
        assertTrue(list.isShowing());
        assertNotNull(AppDriver.find(list.getWindow().getDecorView(), driver.chair.getName()));

        AppDriver.tap(list, driver.app.getString(R.string.cancle));
        driver.chair.idleFor(3000);
        assertFalse(list.isShowing());
        // An empty callback list on the shadow adapter shows that cancel also stopped the LE scan.
        assertTrue(shadowOf(BleManager.getBluetoothAdapter()).getLeScanCallbacks().isEmpty());
        assertNull(driver.chair.getService());
    }

    /** With no chair in range the scan times out with the "not found" toast. */
    @Test
    public void scanWithoutChairSaysNotFound() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.power).performClick();
        // At five seconds there is no toast yet; eight seconds later, at thirteen, the not-found
        // toast must be shown and the dialog closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(app.getString(R.string.device_not_find), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
