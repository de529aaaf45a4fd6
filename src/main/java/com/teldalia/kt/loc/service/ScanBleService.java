/*
 * Runs a short Bluetooth LE scan for advertised names derived from device identifiers, and stops
 * itself after a fixed timeout. onCreate starts the scan and posts the timeout. Each start command
 * sets deviceName and onlyScan, which the scan callback reads as each result arrives. In onlyScan
 * mode a match asks LoveSdk to locate that wearer; otherwise a match sends a broadcast. onDestroy
 * stops the scan and removes the pending timeout.
 */
package com.teldalia.kt.loc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.utils.BleUtils;
import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.HashSet;

@SuppressLint("NewApi")
public class ScanBleService extends Service {
	private static final String TAG = "ScanBle";
	private String deviceName;
	private Runnable timeoutTask;
	private Handler handler;
	private boolean scanning; // 扫描状态
	private BluetoothAdapter bluetoothAdapter; // 蓝牙适配器
	/**
	 * Counted from onCreate. Later start commands do not repost it, so they all share one 5 s
	 * window.
	 */
	private static final int NO_FIND_PERIOD = 5000; // 扫描结束超时时间
	private boolean onlyScan = false;
	/**
	 * add returns false for a repeat, so each name is matched at most once between start commands.
	 */
	private HashSet<String> scannedDevices = new HashSet<String>();
	private BluetoothAdapter.LeScanCallback scanCallback;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getStringExtra("deviceName") != null) {
				deviceName = intent.getStringExtra("deviceName");
			}
			this.onlyScan = intent.getBooleanExtra("onlyScan", false);
			Log.i(TAG, "onStartCommand deviceName==" + deviceName);
		}
		scannedDevices.clear();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scanning = false;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The scan starts before onStartCommand reads the extras. The callback reads the fields
		// when a result arrives, so values set just afterwards still apply.
		scanLeDevice(true);

		handler = new Handler();

		timeoutTask = new Runnable() {
			public void run() {
				Log.i(TAG, "扫描超时，结束扫描 deviceName==" + deviceName);
				stopSelf();
			}
		};

		handler.postDelayed(timeoutTask, NO_FIND_PERIOD);
	}

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			scanCallback = null;
			scanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
					try {
						if (null != device) {
							if (scannedDevices.add(device.getName())) {
								if (onlyScan) {
									if (LoveSdk.getLoveSdk().trackerData != null && LoveSdk.getLoveSdk().getWearers() != null) {
										for (Wearer wearer : LoveSdk.getLoveSdk().getWearers()) {
											// The expected name comes from the imei through
											// EncoderByMd5 and then getUartName. Every matching
											// wearer is located, not only the first.
											String bleName = BleUtils.getUartName(BleUtils.EncoderByMd5(wearer.imei));
											if (device.getName().equals(bleName)) {
												Log.i(TAG, "onLeScan.更新服务器地址" + wearer.imei);
												LoveSdk.getLoveSdk().locateWearerOnce(wearer.imei);
											}
										}
									}
								} else {
									String bleName = BleUtils.getUartName(BleUtils.EncoderByMd5(deviceName));
									if (device.getName().equals(bleName)) {
										Log.i(TAG, "onLeScan.更新定位页面地址 deviceName==" + deviceName);
										SendBroadcasts.sendBoastcasts("com.teldalia.kt.ble_can_be_scaned", getApplicationContext());
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			};
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			if (null != scanCallback) {
				bluetoothAdapter.stopLeScan(scanCallback);
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (null != bluetoothAdapter && null != scanCallback) {
				bluetoothAdapter.stopLeScan(scanCallback);
				scanCallback = null;
			}
		} catch (Exception e) {
		}

		if (null != handler) {
			// A null token removes all pending callbacks, so the timeout cannot call stopSelf
			// after destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
