/*
 * Single process-wide Otto bus, created eagerly, through which BleManager posts and receives
 * BleEvents.
 */
package com.brinevan.cozzia.bluetooth;

import com.squareup.otto.Bus;

public class BusProvider extends Bus
{
    private static BusProvider ourInstance = new BusProvider();

    public static BusProvider getInstance()
    {
        return ourInstance;
    }

    private BusProvider()
    {
    }
}
