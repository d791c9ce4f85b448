package com.brinevan.cozzia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        driver.chair.clearWritten();
        driver.connect();
        assertEquals(driver.app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(driver.chair.getService()).getLastForegroundNotification());
        MyGridView grid = (MyGridView) driver.main.findViewById(R.id.recyviewHome);
        assertEquals(6, grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().isEnabled(1));
    }
}
