/*
 * Keeps Bluetooth LE GATT connections to several devices, keyed by device name, watches them for
 * loss of contact and alerts the user when one drops. Start commands record each name and address
 * and start a one-second timer. On each tick it reads RSSI from every connected GATT, or asks
 * connectDevice to connect the current name when that name has no GATT. A disconnect callback, or
 * the same RSSI value read many times in a row, goes through scheduleDisconnectCheck, which may
 * call notifyDisconnected to alert and then remove the device. The GATT, address, state and
 * connect-flag maps are shared by the timer thread, the GATT callbacks, the reconnect thread and
 * the receiver, and are guarded by the service's own monitor.
 */
package com.teldalia.kt.loc.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.utils.DisplayUtil;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.NotifiMessage;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {

    private final static String TAG = "BLES";

    /**
     * Period in milliseconds of the RSSI polling task scheduled in onStartCommand.
     */
    private static final int READ_RSSI_PERIOD = 1000;
    /**
     * Number of repeated identical RSSI readings after which onReadRemoteRssi treats the link as
     * lost; at one poll per second that is about 35 seconds of an unchanged value.
     */
    private static final int RSSI_ERROR_COUNT = 35;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;

    /**
     * Last RSSI seen from any device; each reading in onReadRemoteRssi is compared against this
     * one value, whichever device it came from.
     */
    private int lastRssi;
    /**
     * Counts consecutive identical RSSI readings. It starts at -1, drops back to 0 on a changed
     * reading, and is parked at -1000000 once a loss is reported.
     */
    private int rssiErrorCount;

    private int connectionState;

    /**
     * Name and address of the device the service currently works on; set by start commands, by the
     * polling loop and by disconnect callbacks, and cleared by removeDevice.
     */
    private String deviceName ;
    private String deviceAddress ;

    /**
     * Time of the last connection attempt; isWithinInterval compares against it and also moves it
     * forward.
     */
    private long lastConnectTime;
    /**
     * Reference time for isNotifyIntervalElapsed; set to now on connect and moved 10 seconds back
     * on each detected disconnect.
     */
    private long lastNotifyTime;

    /**
     * Static per-name connected flag, read through the static isDeviceConnected; set true as soon
     * as a connection is started and false on a disconnect callback.
     */
    public static HashMap<String, Boolean> mConnectFlag = new HashMap<String, Boolean>();//连接Map

    private Timer readRssiTimer;
    private TimerTask readRssiTask;
    private Timer ringTimer;
    private TimerTask ringTask;

    /**
     * connectDevice does nothing while this is false; within this class only the state receiver
     * changes it.
     */
    public static boolean isBleOpen = false;
    /**
     * Set once a background alert has been raised; this class never resets it.
     */
    public static boolean hasReminded = false;

    /**
     * Per-name GATT handle, address and last connection state. addressMap is filled by start
     * commands and is the source for every reconnect; removeDevice and closeGatt(null) clear
     * entries from all maps together.
     */
    private HashMap<String, BluetoothGatt> gattMap = new HashMap<String, BluetoothGatt>();
    private HashMap<String, Integer> stateMap = new HashMap<String, Integer>();
    private HashMap<String, String> addressMap = new HashMap<String, String>();

    /**
     * Created when the service is constructed on the main thread, so delayed runnables posted here
     * run on the main looper.
     */
    Handler handler = new Handler();


    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
                    isBleOpen = true;
                    // The empty name is ignored because isReconnectAll is true; every stored
                    // address is reconnected instead.
                    connectDevice("", true);
                } else if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_OFF) {
                    isBleOpen = false;
                    synchronized (BluetoothLeService.this) {
                        // Only the flags are cleared; GATT handles and addresses stay, so the next
                        // STATE_ON can reconnect them.
                        mConnectFlag.clear();
                    }
                    Toast.makeText(BluetoothLeService.this, getString(R.string.blu_ble_closed), Toast.LENGTH_LONG).show();
                    SendBroadcasts.sendBleRunBackground(BluetoothLeService.this, false);

                }
            } else if ("com.teldalia.kt.BLE_CONNECT_CLOSE".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                // Closes and forgets the named device, so polling and reconnects stop for it.
                removeDevice(deviceName);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The extras are recorded, but returning null means clients cannot bind and must start the
        // service instead.
        deviceAddress = intent.getStringExtra("deviceAddress");
        deviceName = intent.getStringExtra("deviceName");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starting at -1 means the first reading resets the count to 0 whether or not it equals
        // the initial lastRssi of 0.
        rssiErrorCount = -1;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.teldalia.kt.BLE_CONNECT_CLOSE");
        // From API 33 the receiver is registered as not exported, so the custom close action is
        // only accepted from this app; system Bluetooth state broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            deviceAddress = intent.getStringExtra("deviceAddress");
            deviceName = intent.getStringExtra("deviceName");
            synchronized (this) {
                // This name-to-address entry is the only record connectDevice uses to build a
                // connection; a repeated name replaces the earlier address.
                addressMap.put(deviceName, deviceAddress);
            }
            Log.i(TAG, "onStartCommand, deviceName=" + deviceName);
        }
        readRssiTimer = new Timer();
        readRssiTask = new TimerTask() {
            @Override
            public void run() {
                int connectState;
                String deviceName;
                String deviceAddress;
                BluetoothGatt bluetoothGatt;

                // The whole tick holds the service monitor, so the other threads cannot change the
                // maps under the iterator.
                synchronized (BluetoothLeService.this) {
                Iterator iter = gattMap.entrySet().iterator();
                // RSSI polling runs while the current deviceName has a GATT entry, or while the
                // name is cleared and other entries remain. Otherwise each tick, once a second,
                // asks connectDevice to reconnect that name. With an unknown name, connectDevice
                // finds no address and does nothing.
                if (gattMap.size() > 0 && (BluetoothLeService.this.deviceName == null
                        || gattMap.containsKey(BluetoothLeService.this.deviceName))) {
                    // Each pass overwrites the service-wide name and address, so after the loop
                    // they refer to whichever entry the HashMap iterated last.
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        deviceName = (String) entry.getKey();
                        bluetoothGatt = (BluetoothGatt) entry.getValue();
                        connectState = getConnectState(deviceName);
                        deviceAddress = addressMap.get(deviceName);
                        BluetoothLeService.this.deviceAddress = deviceAddress;
                        BluetoothLeService.this.deviceName = deviceName;

                        // Only entries recorded as connected are polled; the result arrives later
                        // in onReadRemoteRssi.
                        if (bluetoothGatt != null && connectState == BluetoothProfile.STATE_CONNECTED) {
                            bluetoothGatt.readRemoteRssi();
                        }
                    }
                } else {
                    //Reconnect
                    connectDevice(BluetoothLeService.this.deviceName, false);
                }
                }
            }
        };
        // First tick after 10 ms, then every READ_RSSI_PERIOD.
        readRssiTimer.schedule(readRssiTask, 10, READ_RSSI_PERIOD);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * With isReconnectAll it closes and recreates a GATT for every stored address on a new thread.
     * Otherwise it tries connect() on the name's existing GATT, or creates one from the stored
     * address. New connections are marked connected in stateMap and mConnectFlag at once, before
     * any callback, so the polling task starts reading their RSSI.
     */
    private synchronized void connectDevice(final String deviceName, boolean isReconnectAll) {
        if (isBleOpen) {
            if (isReconnectAll) {
                if (!addressMap.isEmpty()) {
                    // The new thread takes the same monitor, so it proceeds only after this
                    // synchronized method has returned.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (BluetoothLeService.this) {
                            Iterator iter = addressMap.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                String entryName = (String) entry.getKey();
                                String deviceAddress = (String) entry.getValue();
                                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                                Log.i(TAG, "connect.重新找所有设备==>" + (String) entry.getKey());
                                // Recording the attempt time makes scheduleDisconnectCheck ignore
                                // disconnects reported within the next 5 seconds.
                                lastConnectTime = System.currentTimeMillis();
                                // Any previous handle for the name is closed before being replaced
                                // in gattMap.
                                closeGatt(gattMap.get(entryName));
                                bluetoothGatt = device.connectGatt(BluetoothLeService.this, false, gattCallback);
                                gattMap.put(entryName, bluetoothGatt);
                                stateMap.put(entryName, BluetoothProfile.STATE_CONNECTED);
                                mConnectFlag.put(entryName, true);
                            }
                            }
                        }
                    }).start();
                }
            } else {
                // Single-device reconnects are skipped when the SDK reports BLE disabled for the
                // current wearer's imei.
                if (!LoveSdk.getLoveSdk().isBleEnabled(LoveSdk.getLoveSdk().currentWearer.imei)) {
                    return;
                }
                // An existing handle is reused when connect() returns true; a false return falls
                // through to creating a new handle.
                if (gattMap.containsKey(deviceName) && gattMap.get(deviceName) != null
                        && gattMap.get(deviceName).connect()) {
                    Log.i(TAG, "connect.重新连接" + deviceName);
                } else {
                    String address = addressMap.get(deviceName);
                    // A null or unknown name has no stored address, so nothing happens.
                    if (address != null) {
                        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                        Log.i(TAG, "connect.创建连接" + deviceName);
                        lastConnectTime = System.currentTimeMillis();
                        bluetoothGatt = device.connectGatt(BluetoothLeService.this, false, gattCallback);
                        gattMap.put(deviceName, bluetoothGatt);
                        stateMap.put(deviceName, BluetoothProfile.STATE_CONNECTED);
                        mConnectFlag.put(deviceName, true);
                    }
                }
            }
        }
    }

    //间隔通知时间
    public boolean isNotifyIntervalElapsed() {
        // Returns true and restarts the window only when more than 11 seconds have passed since
        // lastNotifyTime. Since disconnects move that time back 10 seconds, a connect at T and a
        // disconnect at T+2000 give 12000 ms elapsed and return true.
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long elapsedTimeSinceLastReminder = currentTime - lastNotifyTime;

        if (elapsedTimeSinceLastReminder > 11000) {
            lastNotifyTime = currentTime;
            result = true;
        }

        return result;
    }

    //断开连接后延时检查, 仍未连接则提醒
    private void scheduleDisconnectCheck(final String deviceName) {
        // Example: last attempt at 0, a disconnect at 3000 is ignored; one at 6000 posts the check
        // and restarts the window at 6000, so another disconnect before 11000 is ignored too.
        if (!isWithinInterval(5000)) { // 5sec connection wait time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the flag is true again after the 500 ms delay, no alert is raised.
                    if (!isDeviceConnected(deviceName)) {
                        notifyDisconnected(deviceName);
                    }
                }
            }, 500);
        }
    }

    //间隔连接蓝牙时间
    public boolean isWithinInterval(int timeToElapse) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();

        // Returns true when less than timeToElapse ms have passed since lastConnectTime; otherwise
        // it restarts the window from now as a side effect.
        if (currentTime - lastConnectTime < timeToElapse) {
            result = true;
        } else {
            lastConnectTime = currentTime;
        }

        return result;
    }

    //提醒蓝牙断开连接
    private void notifyDisconnected(final String deviceName) {
        // Alerts are dropped while Bluetooth is marked off or when
        // DisplayUtil.isFastDoubleClick(2000) returns true.
        if (isBleOpen && !DisplayUtil.isFastDoubleClick(2000)) {
            Log.i(TAG, "notifyDisconnected");
            // In the foreground the UI is told by broadcast; in the background the user gets
            // vibration, a repeating sound and a notification.
            if (!isApplicationBroughtToBackground(this)) {
                SendBroadcasts.sendBleDisconnected(BluetoothLeService.this, deviceName);
                Log.i(TAG, "ble disconnect to Activity");
            } else {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 250, 200, 250, 150, 150, 75, 150, 75, 150};
                // Repeat index -1 plays the pattern once.
                vibrator.vibrate(pattern, -1);

                Log.d("zdk", "ble disconnect to background");
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ble_sound4);
                final Ringtone ringtone = RingtoneManager.getRingtone(BluetoothLeService.this, uri);
                ringTimer = new Timer();
                ringTask = new TimerTask() {
                    @Override
                    public void run() {
                            // A reconnect stops the sound and cancels both the task and its timer.
                            if (BluetoothLeService.isDeviceConnected(deviceName)) {
                                ringtone.stop();
                                this.cancel();
                                ringTimer.cancel();
                            }
                            // Each run, from now and every 10 seconds, plays the sound unless
                            // LoveAroundService.isActivityPager is true, which stops the sound,
                            // task and timer.
                            if (!LoveAroundService.isActivityPager) {
                                ringtone.play();
                            } else {
                                ringtone.stop();
                                this.cancel();
                                ringTimer.cancel();
                            }
                    }
                };
                ringTimer.schedule(ringTask, 0, 10000);
                NotifiMessage.notifyBleDisconnected(BluetoothLeService.this, deviceName);
                hasReminded = true;
            }
            // The device is removed after alerting, so the next RSSI tick no longer polls it.
            removeDevice(deviceName);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        Log.d(TAG, "onDestroy");
        // Only the most recently created timers are held in these fields; closeGatt(null) then
        // closes every GATT and clears all maps.
        if (readRssiTimer != null) {
            readRssiTimer.cancel();
            readRssiTask.cancel();
        }
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTask.cancel();
        }
        closeGatt(null);
    }

    /**
     * Given a handle, it closes only that handle and leaves the maps alone; given null, it closes
     * every stored handle and clears all four maps.
     */
    private synchronized void closeGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            gatt.close();
        } else
        if (!gattMap.isEmpty()) {
            for (Map.Entry<String, BluetoothGatt> e : gattMap.entrySet()) {
                if (e != null) {
                    BluetoothGatt g = e.getValue();
                    if (g != null) {
                        g.close();
                    }
                }
            }
            gattMap.clear();
            addressMap.clear();
            mConnectFlag.clear();
            stateMap.clear();
        }
    }

    private synchronized void removeDevice(String deviceName) {
        if (gattMap.containsKey(deviceName) && gattMap.get(deviceName) != null) {
            Log.i(TAG, "removeDevice.断开连接" + deviceName);
            closeGatt(gattMap.get(deviceName));
        }
        gattMap.remove(deviceName);
        addressMap.remove(deviceName);
        mConnectFlag.remove(deviceName);
        stateMap.remove(deviceName);
        // Clearing the service-wide name makes the polling task poll the remaining entries, or
        // fall back to connectDevice with a null name when none remain.
        this.deviceName = null;
        this.deviceAddress = null;
    }

    //判断程序是否在后台运行
    public static boolean isApplicationBroughtToBackground(final Context context) {
        // From Lollipop the process named like the package is looked up; any importance other than
        // foreground means background, and no match counts as foreground.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (context.getPackageName().equals(process.processName)) {
                        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
            return false;
        }
        // Before Lollipop only the top task is checked. A top activity from another package means
        // this app is in the background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeviceConnected(String deviceName) {
        // True only when the static map holds true for the name; an empty map, a missing name or a
        // false flag all give false.
        boolean connected = true;
        if (mConnectFlag.size() < 1) {
            return false;
        }
        if ((mConnectFlag.size() > 0) && (mConnectFlag.get(deviceName) != null) && (mConnectFlag.get(deviceName)) == true) {
            connected = true;
        } else {
            Log.i(TAG, "isDeviceConnected=" + mConnectFlag.get(deviceName));
            connected = false;
        }
        return connected;
    }

    public synchronized int getConnectState(String deviceName) {
        // A name with no entry reads as STATE_DISCONNECTED.
        int connState = BluetoothProfile.STATE_DISCONNECTED;
        if (stateMap.size() < 1) {
            return connState;
        }
        if ((stateMap.size() > 0) && (stateMap.get(deviceName)) != null) {
            connState = stateMap.get(deviceName);
        }
        return connState;
    }

    /**
     * Callbacks map a handle back to its name by scanning gattMap for an equal value; a handle no
     * longer in the map changes nothing.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String dName;
            synchronized (BluetoothLeService.this) {
            for (Map.Entry<String, BluetoothGatt> e : gattMap.entrySet()) {
                dName = e.getKey();
                if (e.getValue().equals(gatt)) {
                    stateMap.put(dName, newState);
                    String deviceAddress = addressMap.get(dName);

                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Log.i(TAG, " onConnectionStateChange STATE_DISCONNECTED");
                        //Update flag.
                        mConnectFlag.put(dName, false);
                        // Moving lastNotifyTime 10 seconds back lets isNotifyIntervalElapsed pass
                        // sooner after a drop.
                        lastNotifyTime = lastNotifyTime - 10000;
                        //recovery connect
                        if (deviceAddress != null) {
                            BluetoothLeService.this.deviceAddress = deviceAddress;
                            BluetoothLeService.this.deviceName = dName;
                            scheduleDisconnectCheck(dName);
                        }
                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        Log.i(TAG, "onConnectionStateChange STATE_CONNECTED");
                        mConnectFlag.put(dName, true);
                        connectionState = BluetoothProfile.STATE_CONNECTED;
                        // A connect restarts the notify window from now.
                        lastNotifyTime = System.currentTimeMillis();
                    }
                }
            }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            synchronized (BluetoothLeService.this) {
            for (Map.Entry<String, BluetoothGatt> e : gattMap.entrySet()) {
                String dName = e.getKey();
                if (e.getValue().equals(gatt) && status == BluetoothGatt.GATT_SUCCESS) {
                    // Valid RSSI readings are negative dBm values, so a positive one ends the scan
                    // without touching the counter.
                    if (rssi > 0) {
                        break;
                    }
                    // Example: readings -60, -60, -60 leave lastRssi at -60 and raise the count to
                    // 1, then 2. At the 35th repeat the loss branch fires. A new value such as -62
                    // resets the count to 0.
                    if (lastRssi != rssi) {
                        lastRssi = rssi;
                        rssiErrorCount = 0;
                    } else {
                        rssiErrorCount += 1;
                    }
                    if (rssiErrorCount < RSSI_ERROR_COUNT && rssiErrorCount >= 0) {
                        mConnectFlag.put(dName, true);
                        SendBroadcasts.sendBleConnected(BluetoothLeService.this, dName);
                    } else if (rssiErrorCount == RSSI_ERROR_COUNT) {
                        // Parking far below zero stops both branches until a changed reading
                        // resets the count, so one loss is reported once.
                        rssiErrorCount = -1000000;
                        // This assigns the service-wide deviceName field, since no local of that
                        // name is declared here.
                        deviceName = dName;
                        scheduleDisconnectCheck(dName);
                        lastNotifyTime = lastNotifyTime - 10000;
                        Log.i(TAG, "onReadRemoteRssi.disconnect device" + dName);
                    }
                }
            }
            }
        }
    };

}
