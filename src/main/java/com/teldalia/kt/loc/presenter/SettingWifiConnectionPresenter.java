/*
 * Lets the user send a Wi-Fi name and password to the current wearer's device and shows the
 * device's reply. The constructor reads the current wearer once and registers a receiver for the
 * "com.teldalia.kt.wificonnectset" broadcast. saveWifi stores the pair in the "wifi_info"
 * preferences, queues a socket packet and opens a progress dialog. The broadcast closes that
 * dialog and reports the result. showSavedWifi refills the form from the same preferences. release
 * must be called once to unregister the receiver, and after it the presenter cannot be used.
 */
package com.teldalia.kt.loc.presenter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.Wearer;
import com.teldalia.kt.loc.inf.ISettingWifiConnectionView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.FunUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingWifiConnectionPresenter {
	private ISettingWifiConnectionView view;
	private Context context;
	private Wearer wearer;
	
	/**
	 * Starts true, and toggleInfoVisible passes the current value to the view before flipping it,
	 * so the first call passes true and the second passes false.
	 */
	private boolean infoVisible = true;	//如果wifi密码显示
	private List<ScanResult> scanResults;
	
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.teldalia.kt.wificonnectset")) {
				// The dialog opened by saveWifi is closed on every reply, success or failure,
				// before the status is read.
				view.notifyDismissDialog();
				String statusValue = intent.getStringExtra("status");
				String msg = intent.getStringExtra("msg");
				// Only a status of exactly "0" counts as success. A missing or different status
				// takes the failure branch, which shows msg as received, even when it is empty.
				if("0".equals(statusValue)) {
					view.notifyToBack();
					if(TextUtils.isEmpty(msg)) {
						msg = context.getString(R.string.setting_success);
					}
					view.notifyToast(msg);
				}else {
					view.notifyToast(msg);
				}
			}
		}
	};
	
	public SettingWifiConnectionPresenter(Context context,ISettingWifiConnectionView view) {
		this.context = context;
		this.view = view;
		// The wearer is read only here. If it is null, saveWifi still stores the values but sends
		// nothing and opens no dialog, and showSavedWifi shows no device image.
		wearer = LoveSdk.getLoveSdk().getCurrentWearer();
		registerReceiver();
	}
	
	/**
	 * 显示已经保存的wifi
	 */
	public void showSavedWifi() {
		SharedPreferences preferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);
		// Any stored key fills both fields, and a missing key shows as "".
		if (!preferences.getAll().isEmpty()) {// 如果有保存的设置wifi列表
			view.updateWifiName(preferences.getString("account", ""));
			view.updateWifiPassword(preferences.getString("password", ""));
		}
		if(wearer != null) {
			// The first model check that matches the imei picks the image. If none matches, the
			// background stays as it was.
			if(FunUtils.isT1506(wearer.imei)) {
				view.updateConnectedIvBackground(R.drawable.ic_wifi_connected_1506);
			}else if(FunUtils.isV118(wearer.imei)) {
				view.updateConnectedIvBackground(R.drawable.ic_wifi_connected_v118);
			}
			else if(FunUtils.isB200(wearer.imei)) {
				view.updateConnectedIvBackground(R.drawable.ic_wifi_connected_b200);
			}
		}
	}
	
	/**
	 * 绑定接受结果广播
	 */
	private void registerReceiver() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.teldalia.kt.wificonnectset");
		context.registerReceiver(wifiReceiver, intentFilter);
	}
	
	/**
	 * 保存wifi
	 * @param wifiName
	 * @param wifiPwd
	 */
	@SuppressLint("NewApi")
	public void saveWifi(String wifiName,String wifiPwd) {
		// Without a network the method returns before anything is stored.
		if(!SocketUtils.hasNetwork(context)) {
			view.notifyToast(context.getString(R.string.err_network));
			return;
		}
		// The values are stored before the name is checked, so an empty name still overwrites the
		// saved one before the failure toast. commit writes synchronously.
		SharedPreferences preferences = context.getSharedPreferences("wifi_info", Context.MODE_PRIVATE);// 存入数据
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("account", wifiName);
		editor.putString("password", wifiPwd);
		editor.commit();
		
		if(TextUtils.isEmpty(wifiName)){
			view.notifyToast(context.getString(R.string.save_faild));
		}else{
			if(TextUtils.isEmpty(wifiPwd)){
				// A null password becomes "" so the packet always gets a string.
				wifiPwd = "";
			}
			
			if(wearer != null) {
				SocketManager.addWifiConnectSetPkg(wearer.imei, wifiName, wifiPwd);
				// The dialog stays open until the result broadcast arrives.
				view.notifyShowDialog(context.getString(R.string.setting));
			}
		}
	}
	
	
	/**
	 * Removes entries with an empty SSID and then sorts the caller's list by level in ascending
	 * order, so levels -40, -80 and -60 become -80, -60 and -40. Any exception is caught, and the
	 * list stays as it was at that point.
	 */
	private void sortScanResults(List<ScanResult> scanResults) {
		try{
			List<ScanResult> tempResults = new ArrayList<ScanResult>();
			for(ScanResult rs : scanResults){
				if(!TextUtils.isEmpty(rs.SSID)){
					tempResults.add(rs);
				}
			}
			// The list is cleared and refilled in place, so the caller's own list holds the
			// filtered result.
			scanResults.clear();
			scanResults.addAll(tempResults);
			Collections.sort(scanResults, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					ScanResult scanResult = (ScanResult) lhs;
					ScanResult scanResult2 = (ScanResult) rhs;
					return compareLevel(scanResult, scanResult2);
				}
				
				public int compareLevel(ScanResult scanResult, ScanResult scanResult2) {
					int compareValue = 0;
					compareValue = scanResult.level - scanResult2.level;
					return compareValue;
				}
				
			});
		}catch(Exception e){
		}
	};
	
	public void toggleInfoVisible() {
		view.notifyInfoVisible(infoVisible);
		infoVisible = !infoVisible;
	}
	
	public void release() {
		// Other methods dereference context and view, so nothing may be called after release.
		context.unregisterReceiver(wifiReceiver);
		context = null;
		view = null;
	}
}
