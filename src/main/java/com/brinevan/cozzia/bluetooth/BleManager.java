/*
 * Runs Bluetooth LE scanning and the start of a connection through one shared instance. scanDevice
 * turns the adapter on and retries if it is off; otherwise it starts an LE scan whose callback
 * collects devices whose names contain "EGR" into a shared list, with one entry per address, and
 * reports each new device through the handler as a bus event. A delayed runnable ends each scan
 * after SCAN_TIME_OUT and posts TIMEOUT when the list is still empty. initBleManagerSetting must
 * run first, because it creates the adapter, handler and list that the other methods use.
 * connectDevice either starts BleService, which registers itself back through setServiceSource, or
 * asks the running service to connect to TARGET_ADDRESS; BleService then reports connection
 * progress through setConnState.
 */
package com.brinevan.cozzia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager
{
    /**
     * Codes 1 to 6 are scan-phase event types carried by BleEvent or handler messages; codes 11 to
     * 14 are connection states passed to setConnState.
     */
    public static final int OPENING= 1;
    public static final int SCANING= 2;
    public static final int LINKING= 3;
    public static final int NEW_DEVICE_FIND = 4;
    public static final int TIMEOUT = 5;
    public static final int STOP_SCAN = 6;
    public static final int CONNECTING = 11;
    public static final int DISCONNECTED = 12;
    public static final int CONNECTED = 13;
    public static final int CONNECTFAIL = 14;
    /**
     * Milliseconds: each scan is stopped 10 000 ms after it starts.
     */
    public static final int SCAN_TIME_OUT= 10000;
    /**
     * Static, so the state is shared by every caller; it starts as CONNECTING before any
     * callback has reported.
     */
    private static int CONNECTED_STATE = CONNECTING;
    /**
     * Stays null until initBleManagerSetting runs; that method uses this null check to do its
     * setup only once.
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * getScanedList returns this same list object, so readers see entries added and cleared by
     * later scans.
     */
    private List<BtDevice> scanedDeviceList;
    /**
     * Read by connectDevice and BleService.onStartCommand; if it is null, connectTarget only logs
     * a warning.
     */
    public  static String TARGET_ADDRESS ;
    /**
     * Set by BleService.onStartCommand and cleared by cleanSource; while it is null, connectDevice
     * starts the service instead of calling it.
     */
    private BleService bleService;
    /**
     * Created on the first scan with the adapter enabled and reused afterwards, so stopLeScan
     * always receives the instance that startLeScan was given.
     */
    private static BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * Built in initBleManagerSetting with the no-argument Handler constructor, so it runs on the
     * Looper of the thread that called that method.
     */
    private BleStateHandler bleStateHandler;

    public int getConnState()
    {
        return CONNECTED_STATE;
    }

    public static BluetoothAdapter getBluetoothAdapter()
    {
        return bluetoothAdapter;
    }
    public static String getTargetAddress()
    {
        return TARGET_ADDRESS;
    }
    public void setServiceSource(BleService bleService)
    {
        this.bleService = bleService;
    }
    public List<BtDevice> getScanedList()
    {
        return scanedDeviceList;
    }

    /**
     * The static state is written before the listener is called, so a listener that calls
     * getConnState sees the new value. BleService calls this from GATT callbacks, so the listener
     * may run off the UI thread.
     */
    public void setConnState(int newState)
    {
        CONNECTED_STATE = newState;
        if (CozziaDataProcessor.getInstance().getConnStateListener()!=null)
        {
            CozziaDataProcessor.getInstance().getConnStateListener().stateChange(newState);
        }
    }

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    public static BleManager bleManager = new BleManager();
    public static BleManager getInstance()
    {
        return bleManager;
    }
    private BleManager()
    {

    }
    /**
     * initBleManagerSetting must have run, because this method dereferences the adapter and
     * handler without checking them.
     */
    public  void scanDevice()
    {
        if (bluetoothAdapter.isEnabled())
        {
            if (scanCallback==null)
            {
                scanCallback = new BluetoothAdapter.LeScanCallback()
                {

                    @Override
                    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord)
                    {
                        Log.d("BleManager", "------device------>" + bluetoothDevice.getName());
                        // Devices that advertise no name are skipped along with those whose names
                        // lack "EGR".
                        if (bluetoothDevice.getName()!= null&& (bluetoothDevice.getName().contains("EGR")))
                        {
                            boolean containFlag = false;
                        /*
                            判断扫描到本地的设备是否存在
                         */
                            for (BtDevice one : scanedDeviceList) {
                                if(one.getBluetoothDevice().getAddress().equals(bluetoothDevice.getAddress())){
                                    containFlag = true;
                                }
                            }
                            if (!containFlag){
                                // Only queued device messages are dropped; the 10 s timeout
                                // still stops the scan.
                                bleStateHandler.removeMessages(NEW_DEVICE_FIND);
                                //如果找到遍添加到列表
                                scanedDeviceList.add(new BtDevice(bluetoothDevice.getName(),bluetoothDevice));
                                // The handler posts the bus event on its own thread rather than on
                                // the scan callback's thread.
                                bleStateHandler.obtainMessage(NEW_DEVICE_FIND).sendToTarget();
                            }
                        }
                    }
                };
            }

            // Stopping first keeps a second call from leaving two scans running on the same
            // callback. The list is cleared before the scan starts, so no new result is wiped.
            bluetoothAdapter.stopLeScan(scanCallback); //停止本设备的扫描
            scanedDeviceList.clear();
            bluetoothAdapter.startLeScan(scanCallback);
            BleEvent bleEvent = new BleEvent();
            bleEvent.setEventType(SCANING);
            BusProvider.getInstance().post(bleEvent);
            bleStateHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Drops any queued messages so TIMEOUT ("not found") is the last event posted
                    // for this scan; it is posted only when no device was found.
                    bleStateHandler.removeCallbacksAndMessages(null);
                    if (scanedDeviceList.isEmpty())
                    {
                        bleStateHandler.obtainMessage(TIMEOUT).sendToTarget();
                    }
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            },SCAN_TIME_OUT);
        }
        else
        {
            // enable() returns before the radio is on, so the method tries again after 2000 ms;
            // while the adapter stays off, each retry lands here again, which repeats the attempt
            // every 2 s.
            bluetoothAdapter.enable();//打开蓝牙
            BleEvent bleEvent = new BleEvent();
            bleEvent.setEventType(OPENING);
            BusProvider.getInstance().post(bleEvent);
            bleStateHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    scanDevice();
                }
            },2000);
        }

    }

    /**
     * Also registers on the bus, which is how parseBleEvent receives STOP_SCAN. Later calls do
     * nothing once the adapter is set.
     */
    public void initBleManagerSetting()
    {
        if (bluetoothAdapter == null)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bleStateHandler = new BleStateHandler(this);
            // Scan results may arrive on a Binder thread while the UI thread reads the list.
            scanedDeviceList = new CopyOnWriteArrayList<BtDevice>();
            BusProvider.getInstance().register(this);
        }


    }

    /**
     * On the first call the service's onStartCommand makes the connection; on later calls the
     * running service is reused. In both cases LINKING is posted through the handler.
     */
    public void connectDevice(Context context)
    {
        if (bleService==null)
        {
            Intent intent = new Intent(context, BleService.class);
            context.startService(intent);
        }
        else
        {
            bleService.connectTarget(TARGET_ADDRESS);
        }
        bleStateHandler.obtainMessage(LINKING).sendToTarget();
    }

    /**
     * With no service set this does nothing, and the manager stays registered. After it
     * unregisters, initBleManagerSetting does not register again, because the adapter is already
     * set.
     */
    public void cleanSource()
    {
        if (bleService!=null)
        {
            bleService.disconnect();
            bleService.stopSelf();
            setServiceSource(null);
            CozziaDataProcessor.getInstance().setServiceSource(null);
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Otto delivers every posted BleEvent here, including the manager's own. Only STOP_SCAN acts:
     * removing all handler work also drops the pending timeout runnable, so no TIMEOUT follows.
     */
    @Subscribe
    public void parseBleEvent(BleEvent bleEvent)
    {
        switch (bleEvent.getEventType())
        {
            case STOP_SCAN:
                bluetoothAdapter.stopLeScan(scanCallback); //停止本设备的扫描
                bleStateHandler.removeCallbacksAndMessages(null);
                break;
            default:
                break;
        }
    }

    static class BleStateHandler extends Handler
    {
        WeakReference<BleManager> bleManagerWeakReference;
        BleStateHandler(BleManager bleManager)
        {
            bleManagerWeakReference = new WeakReference<>(bleManager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only LINKING, NEW_DEVICE_FIND and TIMEOUT become bus events; any other message code
            // is ignored.
            switch (msg.what) {
                case LINKING:
                    BleEvent bleEvent = new BleEvent();
                    bleEvent.setEventType(LINKING);
                    BusProvider.getInstance().post(bleEvent);
                    break;
                case NEW_DEVICE_FIND:
                    bleEvent = new BleEvent();
                    bleEvent.setEventType(NEW_DEVICE_FIND);
                    BusProvider.getInstance().post(bleEvent);
                    break;
                case TIMEOUT:
                    bleEvent = new BleEvent();
                    bleEvent.setEventType(TIMEOUT);
                    BusProvider.getInstance().post(bleEvent);
                    break;
                default:
                    break;
            }
        }
    }
}
