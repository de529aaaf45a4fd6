/*
 * Passes Bluetooth LE connection broadcasts for the current wearer to a view. When the named
 * activity is in front, it also raises connected, lost or cannot-find notifications. The
 * constructor registers the receiver. start sets the static imei and the Bluetooth device name
 * derived from it, and isBleConnected, needRemind and reconnectBle read that imei, so start must
 * run before them. The static fields are shared by every instance, and release clears the
 * foreground flag and unregisters the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.inf.IShowBleInfoView;
import com.teldalia.kt.loc.service.BluetoothLeService;
import com.teldalia.kt.utils.BleUtils;
import com.teldalia.kt.utils.ActivityTaskUtil;
import com.teldalia.kt.utils.Log;
import com.umeng.message.PushAgent;

public class ShowBleInfoPresenter {
	/**
	 * Set true by start and false by release.
	 */
	public static boolean isTopActivity = false;	//显示蓝牙消息的activity是不是在前台正在显示
	public static boolean isRunBackground = false; //ble相关的activity有没有在后台运行过
	public static String imei;	//当前宝贝的imei和名字
	private static String childName;
	private Context context;
	private IShowBleInfoView view;
	private String activityName;
	private boolean wasRunningInBackground;
	private boolean deviceChanged; //名字改变了需要重新扫描蓝牙设备
	private Activity activity;
	
	private boolean enabled = true;
	
	public static String deviceName;//在蓝牙模块中搜索到的设备名字
	public static String deviceAddress;//在蓝牙模块中搜索到的设备名字的mac地址
	
	BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both the found-and-connecting action and the connected action count as connected for
			// the view.
			if ("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING".equals(action)||"com.teldalia.kt.ACTION_BLE_CONNECTED".equals(action)) {
				view.onConnected();
				//如果BLE相关activity在前台运行时收到蓝牙连接消息，就显示蓝牙丢失或蓝牙丢失恢复通知
				if(ActivityTaskUtil.isTopActivity(context, activityName)) { 
					LoveSdk.getLoveSdk().notifyBleConnected(context, imei);
				}
			} else if ("com.teldalia.kt.ACTION_BLE_DISCONNECTED".equals(action)) {
				view.onDisConnect();
				if(ActivityTaskUtil.isTopActivity(context, activityName)) { 
					// The lost notification gets the activity, while the other two get the context
					// passed to the receiver.
					LoveSdk.getLoveSdk().notifyBleLost(activity, imei);
				}
			}
			else if ("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH".equals(action)) {
				view.onCannotFindWatch();
				if(ActivityTaskUtil.isTopActivity(context, activityName)) { 
					LoveSdk.getLoveSdk().notifyBleCannotFind(context, imei);
				}
			}
		}
	};
	
	public ShowBleInfoPresenter(Activity activity,String activityName, IShowBleInfoView view) {
		this.activity = activity;
		// The receiver is registered on the application context, and the activity is kept for the
		// lost notification.
		this.context = activity.getApplicationContext();
		this.view = view;
		this.activityName = activityName;
		registerBleReceiver();
	}
	
	private void registerBleReceiver() {
		IntentFilter ittf = new IntentFilter();
		ittf.addAction("com.teldalia.kt.ACTION_BLE_DISCONNECTED");
		ittf.addAction("com.teldalia.kt.ACTION_BLE_CONNECTED");
		ittf.addAction("com.teldalia.kt.ACTION_BLE_FIND_AND_CONNECTING");
		ittf.addAction("com.teldalia.kt.ACTION_BLE_CANNOT_FIND_WATCH");
		context.registerReceiver(bleReceiver, ittf);
	}	
	
	public void start() {
		PushAgent.getInstance(context).onAppStart();
		
		ShowBleInfoPresenter.isTopActivity = true;
		if (LoveSdk.getLoveSdk().currentWearer != null && LoveSdk.getLoveSdk().currentWearer.imei != null) {
			imei = LoveSdk.getLoveSdk().currentWearer.imei;
			childName = LoveSdk.getLoveSdk().currentWearer.name;
			BluetoothLeService.isBleOpen = true;// 记录是否打开了要蓝牙定位
			// wasRunningInBackground is only ever set to true, so once set it stays true for this
			// instance.
			if(isRunBackground) {
				wasRunningInBackground = true;
			}
			else {
				isRunBackground= false;
			}

			// Compares the name derived from imei with the static name left by the previous start.
			// On the first call deviceName is null, so the comparison is false and the device
			// counts as changed.
			if(BleUtils.getUartName(BleUtils.EncoderByMd5(imei)).equals(deviceName)){
				deviceChanged = false;
				Log.d("zdk","还是原来那个小孩");
			}else{
				Log.d("zdk","改变了扫描对象");
				deviceChanged = true;
				deviceName = BleUtils.getUartName(BleUtils.EncoderByMd5(imei));
			}
			Log.d("zdk","要搜索的蓝牙名字："+deviceName);
		}

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		}
	}
	
	public boolean isBleConnected() {
		return LoveSdk.getLoveSdk().getBleState(imei) == 1;
	}
	
	public boolean needRemind() {
		// A reminder is needed only when the activity ran in the background, the device is the
		// same as before, and the Bluetooth state is 1.
		return wasRunningInBackground && !deviceChanged && LoveSdk.getLoveSdk().getBleState(imei) == 1;
	}
	
	//重新启动蓝牙搜索
	public void reconnectBle() {
		if (LoveSdk.getLoveSdk().isBleEnabled(imei)) {
			// A scan is requested only when Bluetooth is enabled for this imei.
			LoveSdk.getLoveSdk().setBleScan(context, imei, false);
		}
	}
	
	public void markReminded() {
		BluetoothLeService.hasReminded = true;
	}
	
	public void release() {
		// The flag is cleared before unregistering, and context must still be set for
		// unregisterReceiver.
		ShowBleInfoPresenter.isTopActivity = false;
		context.unregisterReceiver(bleReceiver);
		context = null;
		view = null;
	}
	
}
