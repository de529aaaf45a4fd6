/*
 * Presenter for the current wearer's three-value connect mode (0, 1, 2). The setters store the
 * mode in connectMode and show one of three views, and submitConnectModeSetting sends it through
 * SocketManager. Broadcasts for the set result and for pushes go to a receiver registered in the
 * constructor. On success it saves connectMode into LoveSdk's tracker data. On failure or on a
 * push it restores the stored value through refreshConnectMode. releaseResources must be called to
 * unregister the receiver.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingConnectModeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.List;

public class SettingConnectModePresenter {
	
	private ISettingConnectModeView view;
	private Context appContext;
	/**
	 * Held mode that submit sends. It starts at 0 until a refresh or a setter changes it.
	 */
	private int connectMode = 0;
	
	BroadcastReceiver connectModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.teldalia.kt.connectmodeset")) {
				view.notifyDismissDialog();
				String status = intent.getStringExtra("status");
				String str_msg = intent.getStringExtra("msg");

				if ("0".equals(status)) {// success
					view.notifyToBack();
					// Saves whatever connectMode holds at reply time as the stored connectMode
					// parameter, which refreshConnectMode reads later.
					LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "connectMode", String.valueOf(connectMode), -1);
					String msg_show = context.getString(R.string.setting_success);
					// A non-empty server message replaces the default success text.
					if(!TextUtils.isEmpty(str_msg))
						msg_show=str_msg;
					view.notifyToast(msg_show);
				}else if(Utils.isNotOnLine(status)){
					String msg_show = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
					view.notifyToast(msg_show);
				} else {
					// The server's message is shown only when it is non-empty. The UI then reverts
					// to the stored value, since the attempted mode was not saved.
					if(!TextUtils.isEmpty(str_msg))
						view.notifyToast(str_msg);
					
					// refresh originnal connect mode status when the setting from server failed
					refreshConnectMode();
				}
			} else if (action.equals("com.teldalia.kt.connectmodepush")) {
				refreshConnectMode();
			}
		};
	};

	public SettingConnectModePresenter(Context context, ISettingConnectModeView view) {
		this.appContext = context;
		this.view = view;
		
		registerActionReceiver();
	}

	/**
	 * Scans the wearer's stored parameters for connectMode and applies the parsed integer. For
	 * example, a stored "1" shows the second view and sets connectMode to 1. If the key repeats,
	 * the last match wins. Any exception is swallowed, so the display stays unchanged.
	 */
	public void refreshConnectMode() {
		try {
			List<WearerPara> settings = LoveSdk.getLoveSdk().trackerData.getWearerSets(LoveSdk.getLoveSdk().getCurrentWearer().imei);
			if (settings != null && settings.size() > 0) {
				for (int i = 0; i < settings.size(); i++) {
					if (settings.get(i).key.equals("connectMode")) {
						if (settings.get(i).value != null && settings.get(i).value != "") {
							applyConnectMode(Integer.valueOf(settings.get(i).value));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// 提交设置
	public void submitConnectModeSetting() {
		// Exceptions, such as a missing current wearer, are swallowed, and then neither the packet
		// nor the dialog goes out.
		try {
			if (!SocketUtils.hasNetwork(appContext)) {
				view.notifyToast(appContext.getString(R.string.err_network));
			} else {
				SocketManager.addTrackerConnectModeSetPkg(LoveSdk.getLoveSdk().getCurrentWearer().imei, connectMode);
				// The receiver dismisses this dialog when the set result arrives.
				view.notifyShowDialog(appContext.getString(R.string.setting));
			}
		} catch (Exception e) {
		}
	}
	
	private void registerActionReceiver() {
		IntentFilter mConnectModeSetFilter = new IntentFilter();
		mConnectModeSetFilter.addAction("com.teldalia.kt.connectmodeset");
		mConnectModeSetFilter.addAction("com.teldalia.kt.connectmodepush");
		appContext.registerReceiver(connectModeReceiver, mConnectModeSetFilter);
	}

	public void setConnectModeOff() {
		connectMode = 0;
		applyConnectMode(connectMode);
	}

	public void setConnectModeOne() {
		connectMode = 1;
		applyConnectMode(connectMode);
	}

	public void setConnectModeTwo() {
		connectMode = 2;
		applyConnectMode(connectMode);
	}

	/**
	 * Exactly one of three views is visible for modes 0 to 2. Any other value changes no view but
	 * is still stored.
	 */
	private void applyConnectMode(int connectMode) {
		if (connectMode == 0) {
			view.updateUI(View.VISIBLE, View.GONE, View.GONE);
		} else if (connectMode == 1) {
			view.updateUI(View.GONE, View.VISIBLE, View.GONE);
		} else if (connectMode == 2) {
			view.updateUI(View.GONE, View.GONE, View.VISIBLE);
		}
		this.connectMode = connectMode;
	}
	
	public void releaseResources() {
		// Unregisters the receiver and drops the context and view. Nothing in the presenter works
		// afterwards.
		appContext.unregisterReceiver(connectModeReceiver);
		appContext = null;
		view = null;
	}

}
