/*
 * Watches the Bluetooth devices listed in LoveSdk.bleDeviceMap by alternating 2 s scan windows
 * with 2 s pauses, and keeps a hit counter and a miss counter per device. The scan callback only
 * collects advertised names into a shared set. A Timer task does the rest; the first start command
 * starts it when the map is not empty. Each tick compares every entry's name with a snapshot of
 * that set, updates its counters, and broadcasts or notifies LoveSdk when a threshold is crossed.
 * The task then toggles scanning on or off, clearing the set each time scanning switches on.
 */
package com.teldalia.kt.loc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.BleData;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ScanService extends Service {
    private final static String TAG = "BLES SCAN";
    private BluetoothAdapter bluetoothAdapter;
    private static final int SCAN_BLE_PERIOD = 2000; // 定时间隔，单位毫秒。
    private boolean scanOn = false; // 扫描状态
    /**
     * Written on the scan callback thread and read on the Timer thread, so every access locks on
     * the set.
     */
    private HashSet<String> scannedDevices = new HashSet<String>();
    private Timer scanTimer;
    private TimerTask scanTask;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (LoveSdk.getLoveSdk().bleDeviceMap.size() > 0) {
                startScanTask();
            }
        } catch (Exception e) {
             
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (LoveSdk.getLoveSdk().bleDeviceMap.size() > 0) {
            scanLeDevice(true);
        }
    }

    private void scanLeDevice(final boolean enable) {
        try {
            if (enable) {
                Log.i(TAG, "开始扫描 scanLeDevice");
                // One callback instance is kept and reused, so stopLeScan receives the same object
                // that startLeScan was given.
                if (leScanCallback == null) {
                    leScanCallback = new MyLeScan();
                }
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
            } else {
                Log.i(TAG, "结束扫描 scanLeDevice");
                if ((leScanCallback != null && bluetoothAdapter != null)
                        && bluetoothAdapter.isEnabled() && leScanCallback != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }
        } catch (Exception e) {
             
        }
    }

    public class MyLeScan implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                synchronized (scannedDevices) {
                    // Lower-casing makes matching case-insensitive, since the task lower-cases the
                    // target name too. A device with no name throws here and the catch skips it.
                    scannedDevices.add(device.getName().toLowerCase());
                }
            } catch (Exception e) {
                 
            }

        }
    }

    /**
     * 定时开启或关闭扫描。
     */
    private void startScanTask() {
        // The null checks make this run once per service instance, so repeated start commands do
        // not add timers.
        if (scanTimer == null && scanTask == null) {
            scanTimer = new Timer();
            scanTask = new TimerTask() {

                @Override
                public void run() {
                    // Copying under the lock lets the loop compare names without holding the lock
                    // while the callback adds new ones.
                    final List<String> mDevices = new ArrayList<String>();
                    synchronized (scannedDevices) {
                        mDevices.addAll(scannedDevices);
                    }

                    for (Map.Entry<String, BleData> bleDevices : LoveSdk.getLoveSdk().bleDeviceMap.entrySet()) {
                        String imei = bleDevices.getKey();
                        BleData mBleData = bleDevices.getValue();
                        Log.i(TAG, "scanDeviceTask -> mScanedDevices.size()" + scannedDevices.size());
                        if (mDevices != null
                                && mBleData.mBleName != null
                                && mDevices.contains(mBleData.mBleName
                                .toLowerCase())) {// 扫描到对应的目标设备
                            mBleData.missCount = 0L;
                            mBleData.connCount++;
                        } else {
                            mBleData.missCount++;
                        }
                        Log.i(TAG, "scanDeviceTask -> mDevices." + mDevices.toString());
                        Log.i(TAG, "scanDeviceTask -> mBleData.missCount== " + mBleData.missCount);
                        Log.i(TAG, "scanDeviceTask -> mBleData.connCount== " + mBleData.connCount);

                        // Branch order matters. A device seen before reports disconnected on its
                        // third straight miss, and both counters reset. One never seen reports
                        // cannot-find on its fifth miss. Otherwise, connCount equal to 1 sends the
                        // finding broadcast, e.g. after seen once and then missed once (miss 1,
                        // conn 1).
                        if ((mBleData.missCount > 2 && mBleData.connCount > 0)) {
                            mBleData.connCount = 0;
                            mBleData.missCount = 0;
                            LoveSdk.getLoveSdk().notifyBleDisconnected(getApplicationContext(), imei);
                        } else if (mBleData.missCount > 4) {
                            mBleData.missCount = 0;
                            SendBroadcasts.sendBleCannotFindWatch(getApplicationContext(), imei);
                        } else if (mBleData.connCount == 1) {
                            SendBroadcasts.sendBleFindAndConnecting(ScanService.this, imei, "");
                        }
                    }
                    // The set is cleared only when scanning switches on. So the tick that turns
                    // scanning off and the following tick both see the same window's names: hits
                    // and misses each come in pairs.
                    scanOn = !scanOn; // 在true/false间切换
                    if (scanOn) {
                        synchronized (scannedDevices) {
                            scannedDevices.clear();
                        }
                    }
                    scanLeDevice(scanOn); // 扫描开/关
                }
            };
            // First run after 10 ms, then with a fixed delay of SCAN_BLE_PERIOD ms between runs.
            scanTimer.schedule(scanTask, 10, SCAN_BLE_PERIOD);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                leScanCallback = null;
            }

        } catch (Exception e) {
             
        }

        if (scanTimer != null) {
            scanTimer.cancel();
            scanTask.cancel();
        }
    }
}
