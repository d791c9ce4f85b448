package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.brinevan.cozzia.utils.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: from a tap on power to "connected", with the grid enabled. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {

    @Test
    public void tapOnPowerScansConnectsAndPowersTheChairOn() {
        AppDriver driver = new AppDriver();
        driver.open();
        // Clears anything written by opening the launcher, so the empty-write check in
        // assertFailed covers only the failed picks.
        driver.chair.clearWritten();
        // A connection that fails (status 133, or a failed service discovery) closes its GATT.
        driver.chair.failNextConnection(133);
        driver.pick();
        assertFailed(driver);
        // The second failure path: the link comes up but service discovery reports GATT_FAILURE,
        // and this must end in the same state as a failed connection.
        driver.chair.failNextDiscovery(BluetoothGatt.GATT_FAILURE);
        driver.pick();
        assertFailed(driver);
        // connect itself asserts the CONNECTED state, the chair on and 0101 as the first written
        // frame, then clears the writes.
        driver.connect();
        assertEquals(driver.app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(driver.chair.getService()).getLastForegroundNotification());
        MyGridView grid = (MyGridView) driver.main.findViewById(R.id.recyviewHome);
        // No custom programs are added in this test, so the grid holds only its six built-in
        // items.
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().isEnabled(1));
    }

    /**
     * Every failure must leave nothing half-done: state CONNECTFAIL, the not-found toast, the GATT
     * closed, the chair never switched on and no frame written.
     */
    private static void assertFailed(AppDriver driver) {
        assertEquals(BleManager.CONNECTFAIL, BleManager.getInstance().getConnState());
        assertEquals(driver.app.getString(R.string.device_not_find), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.chair.isClosed());
        assertFalse(driver.chair.isOn());
        assertTrue(driver.chair.getWritten().isEmpty());
    }
}
