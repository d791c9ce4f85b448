/*
 * Owns the GATT connection to the device that BleManager targets and feeds the device's data to
 * CozziaDataProcessor. onStartCommand registers the service with both singletons and connects. The
 * GATT callback then moves the shared state through CONNECTING, CONNECTED, CONNECTFAIL and
 * DISCONNECTED; after services are discovered it moves the service to the foreground and starts
 * ReadDataThread to subscribe to updates. Incoming notifications are turned into hex strings and
 * passed to CozziaDataProcessor. Writes go out on new threads to the first UUID's service and the
 * second UUID's characteristic. disconnect, closeGatt and WriteThread's check-and-write lock the
 * service instance.
 */
package com.brinevan.cozzia.bluetooth;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brinevan.cozzia.Log.FLog;
import com.brinevan.cozzia.R;

import java.util.Locale;
import java.util.UUID;

public class BleService extends Service
{
    public static final String TAG = "BleService";
    /**
     * By use: index 0 is the service, index 1 the characteristic that is written, and index 2 the
     * characteristic that is read and subscribed.
     */
    public static final String[] ZXUUIDS = new String[]{"0000fff0-0000-1000-8000-00805f9b34fb","8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3","0734594a-a8e7-4b1a-a6b1-cd5243059a57"};
    /** The client characteristic configuration descriptor, which turns the chair's notifications on. */
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Not cleared by closeGatt, so whether connectTarget reuses a connection depends on
     * mBluetoothGatt still being set.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * startForeground and stopForce both use this id, so stopping removes the notification that
     * starting posted.
     */
    private final int ONGOING_NOTIFICATION_ID = 20;
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on every startService call, so each repeated start registers the service again and
        // reconnects.
        BleManager.getInstance().setServiceSource(this);
        CozziaDataProcessor.getInstance().setServiceSource(this);
        connectTarget(BleManager.getTargetAddress());
        return super.onStartCommand(intent, flags, startId);
    }

    private void stopForce()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(ONGOING_NOTIFICATION_ID);
        // Passing true also removes the foreground notification, in addition to the explicit
        // cancel above.
        stopForeground(true);
    }

    /**
     * The ongoing notification has no content intent, so tapping it opens nothing. The service is
     * made foreground only while a connection with discovered services exists.
     */
    private void startForceService()
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText("app is running.")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.logo))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.logo)
        ;

        mBuilder.setContentIntent(null);

        Notification notification = mBuilder.build();
        startForeground(ONGOING_NOTIFICATION_ID, notification);
    }

    public void connectTarget(String address)
    {
        if (address == null)
        {
            Log.w(TAG, "----------------- unspecified address----------------.");
        }
        else
        {
            // Reuses the GATT only when the address matches and the GATT has not been closed.
            // CONNECTED is set as soon as connect() returns true, without waiting for a callback.
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null)
            {
                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect())
                {
                    BleManager.getInstance().setConnState(BleManager.CONNECTED);
                }
            }
            else
            {
                // Depends on BleManager's adapter having been created by initBleManagerSetting.
                BluetoothDevice device = BleManager.getBluetoothAdapter().getRemoteDevice(address);
                if (device == null)
                {
                    Log.w(TAG, "Device not found.  Unable to connect.");
                }
                else
                {
                    // The returned GATT is kept so that a failed or dropped connection can be
                    // closed; writes sent before its services are discovered are dropped.
                    mBluetoothGatt = device.connectGatt(this, false, gattCallback);
                    Log.d(TAG, "Trying to create a new connection.");
                    mBluetoothDeviceAddress = address;
                    BleManager.getInstance().setConnState(BleManager.CONNECTING);
                }
            }
        }
    }

    /**
     * Each call starts its own thread. Every frame gets a two-character checksum before it is
     * sent.
     */
    public void writeArrayData(String[] dataArray)
    {
        WriteListThread writeListThread = new WriteListThread(dataArray);
        writeListThread.start();
    }

    /**
     * Sends the bytes as given, with no checksum, on a new thread.
     */
    public void writeData(byte[] values)
    {
        WriteThread writeThread = new WriteThread(values);
        writeThread.start();
    }

    private class WriteThread extends Thread
    {
        private byte[] values;

        public WriteThread(byte[] values)
        {
            this.values = values;
        }

        public void sendOrder()
        {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(ZXUUIDS[0]));
            UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString(ZXUUIDS[1]);
            if (WRITE_CHARACTERISTIC_UUID != null)
            {
                BluetoothGattCharacteristic writeCharacteristic = bluetoothGattService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                writeCharacteristic.setValue(values);
                mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            }
            else
            {
                mBluetoothGatt.close();
                FLog.e("UUid为空异常关闭");
            }
        }

        @Override
        public void run()
        {
            // Locked against disconnect(), which clears mBluetoothGatt on another thread.
            synchronized (BleService.this)
            {
                if (mBluetoothGatt != null && mBluetoothGatt.getService(UUID.fromString(ZXUUIDS[0])) != null)
                {
                    sendOrder();
                }
            }
        }
    }

    private class WriteListThread extends Thread
    {
        String[] dataArray;

        public WriteListThread(String[] dataArray)
        {
            this.dataArray = dataArray;
        }

        public void sendOrder(byte values[])
        {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(ZXUUIDS[0]));
            BluetoothGattCharacteristic writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(ZXUUIDS[1]));
            writeCharacteristic.setValue(values);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }

        @Override
        public void run()
        {
            // The whole array is skipped unless the shared state is CONNECTED when the thread
            // starts; the state is not checked again between frames.
            if (BleManager.getInstance().getConnState() == BleManager.CONNECTED)
            {
                for (int i = 0; i < dataArray.length; i++)
                {
                    // Appends the last two characters of HexUtils.addHexString's result. For
                    // example, if that result is "1AB", substring(1, 3) gives "AB", so the frame
                    // becomes dataArray[i] + "AB". The result needs at least two characters.
                    String CheckCode = HexUtils.addHexString(dataArray[i]);
                    String HexString = dataArray[i] + CheckCode.substring(CheckCode.length() - 2, CheckCode.length());
                    byte[] data = HexUtils.hexStringToBytes(HexString.toUpperCase(Locale.CHINA));
                    sendOrder(data);
                    try
                    {
                        // Waits 60 ms between frames. An interruption is only printed, and the
                        // loop goes on to the next frame.
                        Thread.sleep(60);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status)
        {
            Log.e(TAG, "DisCover  bluetoothGatt----------------------->" + status);
            // Any status but success (129 is a GATT internal error) fails the connection and
            // closes the GATT.
            if (status != BluetoothGatt.GATT_SUCCESS)
            {
                BleManager.getInstance().setConnState(BleManager.CONNECTFAIL);
                closeGatt();
            }
            else
            {
                BleManager.getInstance().setConnState(BleManager.CONNECTED);
                // The service goes to the foreground only after discovery succeeds.
                startForceService(); //设置为前台服务
                // Keeps the GATT that discovered the services, so writes and ReadDataThread use
                // that one.
                mBluetoothGatt = bluetoothGatt;
                //打开notification进行监听
                ReadDataThread readDataThread = new ReadDataThread();
                readDataThread.start();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            // The first read is done: now the descriptor write asks the chair to notify.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Empty notifications are dropped; all others are passed on as hex text.
            if (characteristic.getValue().length > 0)
            {
                String respone = HexUtils.getHexString(characteristic.getValue(), 0, characteristic.getValue().length, false);
                CozziaDataProcessor.getInstance().receiveData(respone);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            // Only logs the written value; the status is not checked.
            String writeData = HexUtils.getHexString(characteristic.getValue(), 0, characteristic.getValue().length, false);
            Log.e(TAG, "on data write----------------------->" + writeData);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Status 133 is reported as CONNECTFAIL whatever newState is, and the GATT is closed.
            if (status == 133)
            {
                //连接失败一样的链接错误
                BleManager.getInstance().setConnState(BleManager.CONNECTFAIL);
                closeGatt();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // disconnect() sets DISCONNECTED again, then disconnects and closes the GATT.
                BleManager.getInstance().setConnState(BleManager.DISCONNECTED);
                disconnect();
            }
            else if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                // The state stays CONNECTING until onServicesDiscovered reports either success or
                // failure.
                BleManager.getInstance().setConnState(BleManager.CONNECTING);
                gatt.discoverServices();
            }
        }
    };

    /**
     * Sets DISCONNECTED and leaves the foreground even when no GATT exists. Because it is
     * synchronized, a running WriteThread finishes its write before the field is cleared.
     */
    public synchronized void disconnect()
    {
        BleManager.getInstance().setConnState(BleManager.DISCONNECTED);
        stopForce();
        if (mBluetoothGatt != null)
        {
            // The GATT is disconnected and closed, and clearing the field makes the next
            // connectTarget create a new one.
            mBluetoothGatt.disconnect();
            closeGatt();
        }
    }

    /** Closes the GATT, as after a failed connection; the next connectTarget creates a new one. */
    private synchronized void closeGatt()
    {
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();
        // When cleanSource has already disconnected, this second call finds no GATT, but it still
        // reports DISCONNECTED again.
        disconnect();
    }

    private class ReadDataThread extends Thread
    {
        @Override
        public void run()
        {
            // Reads ZXUUIDS[2] once and enables local notifications on it; once the read is done,
            // onCharacteristicRead turns the chair's notifications on, so its updates arrive
            // through onCharacteristicChanged.
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(ZXUUIDS[0]));
            BluetoothGattCharacteristic readCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(ZXUUIDS[2]));
            mBluetoothGatt.readCharacteristic(readCharacteristic);
            mBluetoothGatt.setCharacteristicNotification(readCharacteristic, true);
        }
    }
}
