/*
 * Holds a scanned Bluetooth device with the name to show for it and whether its row is selected;
 * selection starts false and is changed only through setSelect.
 */
package com.brinevan.cozzia.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device in the device list, with the row's selected state.
 */
public class BtDevice
{
    private String name;
    private BluetoothDevice bluetoothDevice;
    private boolean select;

    public BtDevice(String name, BluetoothDevice bluetoothDevice)
    {
        this.name = name;
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getName()
    {
        return name;
    }

    public BluetoothDevice getBluetoothDevice()
    {
        return bluetoothDevice;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }
}
