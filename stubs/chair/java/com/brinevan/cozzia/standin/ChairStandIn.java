package com.brinevan.cozzia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brinevan.cozzia.bluetooth.BleManager;
import com.brinevan.cozzia.bluetooth.BleService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Bluetooth LE chair (a device: not rebuilt, only a plain chair that lets the
 * app's own Bluetooth code run). Test classpath only; it uses Robolectric 4.18.1's public
 * Bluetooth shadows (ShadowBluetoothAdapter, ShadowBluetoothDevice, ShadowBluetoothGatt) and does
 * Android's part of starting BleService, which Robolectric only records.
 *
 * Frames, as the app's builders (BleOrderGetUtil.getSingleOrder, CustomProgram.toString) and its
 * parser (CozziaDataProcessor.parseData) lay them out; each ends with the low byte of the sum of
 * the bytes before it:
 *   app to chair, single order: AA 01 B0 07 | command | value | sum
 *   app to chair, program:      AA 01 B1 10 | order number | air | head | back | leg | lumbar |
 *                               heat bits | heat time*12 | sitting h | motion min | program min | sum
 *   chair to app, status:       AA 01 B2 12 | state bits | command answered | running order number |
 *                               air | head | back | leg | lumbar | heat bits | heat time*12 |
 *                               sitting h | motion min | program min | sum   (bytes 0-3 unread)
 * State bits: 0 on, 1 paused, 3 zero gravity, 4 lumbar deflating. Heat bits: 0 back, 1 waist,
 * 2 leg, 3 high temperature. The command answered is byte 4 of the frame answered (a single
 * order's command, a program's order number), as the app's resend check expects.
 *
 * Use: ChairStandIn chair = ChairStandIn.install(app); tap the power tab; chair.idleFor(4000)
 * (Bluetooth is switched on, the scan finds "EGR-1001"); pick the row and confirm;
 * chair.idleFor(1500) (BleService starts, connects, sends 0101, the chair answers "on").
 * The chair acts only by posting to the main looper, so a test lets time pass with idle() or
 * idleFor(), which also wait for the app's write threads. Like a real peripheral it notifies only
 * after the app has written "enable notification" to the characteristic's client configuration
 * descriptor (0x2902).
 */
public class ChairStandIn
{
    /** Mechanical limits of this chair's head, back and leg angles. */
    private static final int HEAD_MAX = 20, BACK_MAX = 45, LEG_MAX = 40;
    /** The zero gravity posture, the angles of the app's built-in zero gravity program. */
    private static final int ZERO_HEAD = 0, ZERO_BACK = 30, ZERO_LEG = 20;
    private static final long ADVERTISE_MS = 1000, REPORT_MS = 1000, DEFLATE_MS = 2000, STEP_MS = 50;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Application app;
    private final String name;
    private final String address;
    private final BluetoothDevice device;
    private final List<String> written = new ArrayList<>();
    private Link link;
    private ServiceController<BleService> service;
    private int startId;
    /** Status of the next connection attempt and of the next service discovery; 0 succeeds. */
    private int connectStatus, discoverStatus;

    // The chair's state.
    private boolean on, paused, deflating;
    private int order, air, head, back, leg, lumbar, heat, heatTime = 6, sitting, motion, programTime;

    private final Runnable advertise = new Runnable()
    {
        @Override
        public void run()
        {
            // Like most single-link peripherals, it stops advertising while connected.
            byte[] record = advertisement();
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks()))
            {
                if (!isConnected())
                {
                    callback.onLeScan(device, -60, record);
                }
            }
            main.postDelayed(this, ADVERTISE_MS);
        }
    };

    private final Runnable deflated = new Runnable()
    {
        @Override
        public void run()
        {
            deflating = false;
            report(link, 0);
        }
    };

    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            // While connected the chair reports its state every second, unasked.
            if (link != null && shadowOf(link.gatt).isConnected())
            {
                report(link, 0);
                main.postDelayed(this, REPORT_MS);
            }
        }
    };

    private ChairStandIn(Application app, int number)
    {
        this.app = app;
        this.name = "EGR-" + number;
        this.address = String.format("02:00:00:00:%02X:%02X", number / 256 % 256, number % 256);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor()
        {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt)
            {
                accept(gatt);
            }
        });
        main.postDelayed(advertise, ADVERTISE_MS);
    }

    /** Puts chair "EGR-1001" in range: it advertises while the app scans and accepts its connection. */
    public static ChairStandIn install(Application app)
    {
        return install(app, 1001);
    }

    /** Another chair, "EGR-" + number, with its own address. */
    public static ChairStandIn install(Application app, int number)
    {
        return new ChairStandIn(app, number);
    }

    public String getName()
    {
        return name;
    }

    public String getAddress()
    {
        return address;
    }

    /** Every frame the app wrote to the chair, as upper-case hex, oldest first. */
    public List<String> getWritten()
    {
        synchronized (written)
        {
            return new ArrayList<>(written);
        }
    }

    public void clearWritten()
    {
        synchronized (written)
        {
            written.clear();
        }
    }

    public boolean isConnected()
    {
        return link != null && shadowOf(link.gatt).isConnected();
    }

    /** Whether the app has closed its GATT client of the last connection attempt. */
    public boolean isClosed()
    {
        return link != null && shadowOf(link.gatt).isClosed();
    }

    /** The next connection attempt fails with this GATT status (such as 133). */
    public void failNextConnection(int status)
    {
        connectStatus = status;
    }

    /** The next service discovery ends with this GATT status (such as GATT_FAILURE). */
    public void failNextDiscovery(int status)
    {
        discoverStatus = status;
    }

    public boolean isOn()
    {
        return on;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public int getRunningOrder()
    {
        return order;
    }

    /** The BleService started for the app, or null. */
    public BleService getService()
    {
        return service == null ? null : service.get();
    }

    /** The chair goes out of range: the app is told the link is gone (posted, like the rest). */
    public void dropLink()
    {
        final Link dropped = link;
        main.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (dropped != null && shadowOf(dropped.gatt).isConnected())
                {
                    shadowOf(dropped.gatt).notifyDisconnection(address);
                }
            }
        });
    }

    /**
     * Runs what is due now: waits for the app's Bluetooth write threads, does Android's part for
     * BleService (starts it from the intent Robolectric recorded, destroys it after stopSelf) and
     * idles the main looper, until nothing is left.
     */
    public void idle()
    {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 100; round++)
        {
            boolean busy = joinWriteThreads() | runService();
            if (!busy && looper.isIdle())
            {
                return;
            }
            looper.idle();
        }
    }

    /** Lets time pass in small steps, running the app's resend thread and idle() after each. */
    public void idleFor(long millis)
    {
        idle();
        for (long left = millis; left > 0; left -= STEP_MS)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(STEP_MS, left), TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                // CozziaDataProcessor's resend runs on its own HandlerThread.
                if ("reapeat_thread".equals(looper.getThread().getName()) && looper.getThread().isAlive())
                {
                    shadowOf(looper).idle();
                }
            }
            idle();
        }
    }

    private BluetoothAdapter adapter()
    {
        // The app keeps the adapter it got first; the chair advertises to the scans on that one.
        return BleManager.getBluetoothAdapter() != null ? BleManager.getBluetoothAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private byte[] advertisement()
    {
        // Flags, then the complete local name.
        byte[] text = name.getBytes();
        byte[] record = new byte[5 + text.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1);
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        return record;
    }

    private boolean joinWriteThreads()
    {
        boolean found = false;
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            // WriteThread, WriteListThread and ReadDataThread of BleService.
            if (thread.getClass().getName().startsWith(BleService.class.getName() + "$") && thread.isAlive())
            {
                found = true;
                try
                {
                    thread.join(2000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return found;
    }

    private boolean runService()
    {
        boolean ran = false;
        if (service != null && shadowOf(service.get()).isStoppedBySelf())
        {
            service.destroy();
            service = null;
            ran = true;
        }
        Intent intent;
        while ((intent = shadowOf(app).peekNextStartedService()) != null && intent.getComponent() != null
                && BleService.class.getName().equals(intent.getComponent().getClassName()))
        {
            shadowOf(app).getNextStartedService();
            if (service == null)
            {
                service = Robolectric.buildService(BleService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ran = true;
        }
        return ran;
    }

    /** Runs inside the app's connectGatt: offers the chair's service and answers later. */
    private void accept(final BluetoothGatt gatt)
    {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(BleService.ZXUUIDS[0]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(BleService.ZXUUIDS[1]),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(BleService.ZXUUIDS[2]),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.setValue(status(0));
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleService.CLIENT_CONFIG_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        gattService.addCharacteristic(notify);
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(notify);
        link = new Link(gatt, shadow.getGattCallback(), notify);
        shadow.setGattCallback(link);
        final int status = connectStatus;
        connectStatus = 0;
        final BluetoothGattCallback callback = link.appCallback;
        main.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    shadowOf(gatt).notifyConnection(address);
                }
                else
                {
                    callback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    /**
     * Acts on one frame the app wrote and answers with a status frame (on the main looper). While
     * off, only the power toggle acts, but every frame is answered; a frame with a wrong header,
     * length or sum is not.
     */
    private void receive(Link from, byte[] f)
    {
        if (!valid(f))
        {
            return;
        }
        int kind = f[2] & 0xFF;
        int command = f[4] & 0xFF;
        int value = f[5] & 0xFF;
        if (kind == 0xB1 && f.length == 16 && on)
        {
            // A program: take its settings and run it.
            order = command;
            air = f[5];
            head = f[6];
            back = f[7];
            leg = f[8];
            setLumbar(f[9] & 0x07);
            heat = f[10] & 0x0F;
            heatTime = f[11] & 0xFF;
            sitting = f[12];
            motion = f[13];
            programTime = f[14] & 0xFF;
            paused = false;
        }
        else if (kind == 0xB0 && f.length == 7 && (on || command == 0x01))
        {
            single(command, value);
        }
        report(from, command);
    }

    private void single(int command, int value)
    {
        switch (command)
        {
            case 0x01:
                if (on)
                {
                    // Off: the running program, air, heat and smart settings stop.
                    on = paused = deflating = false;
                    order = air = heat = sitting = motion = programTime = 0;
                    main.removeCallbacks(deflated);
                }
                else
                {
                    on = true;
                }
                break;
            case 0x02:
                paused = value == 0x00;
                break;
            case 0x06:
                heat ^= 0x01;
                break;
            case 0x07:
                heat ^= 0x02;
                break;
            case 0x08:
                heat ^= 0x04;
                break;
            case 0x09:
                heat = value == 0x01 ? heat | 0x08 : heat & ~0x08;
                break;
            case 0x0A:
                heatTime = value;
                break;
            case 0x0B:
                setLumbar(Math.min(value, 5));
                break;
            case 0x0E:
                air = value == 0x01 ? 1 : (air == 1 ? 0 : air);
                break;
            case 0x0F:
                air = value == 0x01 ? 2 : (air == 2 ? 0 : air);
                break;
            case 0x10:
                head = Math.min(head + 1, HEAD_MAX);
                break;
            case 0x11:
                head = Math.max(head - 1, 0);
                break;
            case 0x12:
                back = Math.min(back + 1, BACK_MAX);
                break;
            case 0x13:
                back = Math.max(back - 1, 0);
                break;
            case 0x14:
                leg = Math.min(leg + 1, LEG_MAX);
                break;
            case 0x15:
                leg = Math.max(leg - 1, 0);
                break;
            case 0x16:
                head = ZERO_HEAD;
                back = ZERO_BACK;
                leg = ZERO_LEG;
                break;
            case 0x17:
                head = back = leg = 0;
                break;
            case 0x1C:
                motion = value;
                break;
            case 0x1D:
                sitting = value;
                break;
            default:
                break;
        }
    }

    /** Lowering the lumbar cushion lets air out for a while. */
    private void setLumbar(int height)
    {
        if (height < lumbar)
        {
            deflating = true;
            main.removeCallbacks(deflated);
            main.postDelayed(deflated, DEFLATE_MS);
        }
        lumbar = height;
    }

    private byte[] status(int answered)
    {
        boolean zeroGravity = head == ZERO_HEAD && back == ZERO_BACK && leg == ZERO_LEG;
        byte[] f = new byte[18];
        f[0] = (byte) 0xAA;
        f[1] = 0x01;
        f[2] = (byte) 0xB2;
        f[3] = 0x12;
        f[4] = (byte) ((on ? 0x01 : 0) | (paused ? 0x02 : 0) | (on && zeroGravity ? 0x08 : 0) | (deflating ? 0x10 : 0));
        f[5] = (byte) answered;
        f[6] = (byte) order;
        f[7] = (byte) air;
        f[8] = (byte) head;
        f[9] = (byte) back;
        f[10] = (byte) leg;
        f[11] = (byte) lumbar;
        f[12] = (byte) heat;
        f[13] = (byte) heatTime;
        f[14] = (byte) sitting;
        f[15] = (byte) motion;
        f[16] = (byte) programTime;
        f[17] = sum(f, 17);
        return f;
    }

    private void report(Link to, int answered)
    {
        if (to == null || to != link || !to.notifying || !shadowOf(to.gatt).isConnected())
        {
            return;
        }
        byte[] frame = status(answered);
        to.notify.setValue(frame);
        to.appCallback.onCharacteristicChanged(to.gatt, to.notify, frame);
    }

    private static boolean valid(byte[] f)
    {
        return f.length >= 7 && (f[0] & 0xFF) == 0xAA && (f[3] & 0xFF) == f.length && sum(f, f.length - 1) == f[f.length - 1];
    }

    private static byte sum(byte[] f, int length)
    {
        int sum = 0;
        for (int i = 0; i < length; i++)
        {
            sum += f[i] & 0xFF;
        }
        return (byte) sum;
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
        {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /**
     * Wraps the app's GATT callback to see its writes and reads; every call is passed on.
     * Connection changes reach the app posted, as on a device (never inside the app's own
     * disconnect(), which would call back into itself).
     */
    private class Link extends BluetoothGattCallback
    {
        final BluetoothGatt gatt;
        final BluetoothGattCallback appCallback;
        final BluetoothGattCharacteristic notify;
        /** Set by the app's write to the client configuration descriptor. */
        boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback, BluetoothGattCharacteristic notify)
        {
            this.gatt = gatt;
            this.appCallback = appCallback;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState)
        {
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    appCallback.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            int result = discoverStatus == 0 ? status : discoverStatus;
            discoverStatus = 0;
            appCallback.onServicesDiscovered(g, result);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            // Called on the app's write thread; the frame is handled on the main looper.
            final byte[] frame = c.getValue().clone();
            synchronized (written)
            {
                written.add(hex(frame));
            }
            appCallback.onCharacteristicWrite(g, c, status);
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    receive(Link.this, frame);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status)
        {
            appCallback.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
        {
            // Notifications switched on: the chair reports, and keeps reporting every second.
            notifying = UUID.fromString(BleService.CLIENT_CONFIG_UUID).equals(d.getUuid())
                    && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            appCallback.onDescriptorWrite(g, d, status);
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    report(Link.this, 0);
                    main.removeCallbacks(tick);
                    main.postDelayed(tick, REPORT_MS);
                }
            });
        }
    }
}
