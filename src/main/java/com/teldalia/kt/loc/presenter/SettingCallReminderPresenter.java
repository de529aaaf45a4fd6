/*
 * Presenter for the current wearer's four-value ring mode (0 to 3). applyRingMode shows one of
 * four views and stores the mode. submitRingModeSetting sends that mode through SocketManager and
 * opens a progress dialog. A receiver registered in the constructor handles the set result and
 * pushes. On success it saves ringMode into LoveSdk's tracker data. On failure or on a push it
 * rereads the stored value through refreshRingMode. The whole receiver body runs inside a try
 * block, so any exception there is ignored.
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
import com.teldalia.kt.loc.inf.ISettingCallReminderView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.List;

public class SettingCallReminderPresenter {
	private ISettingCallReminderView view;
	private Context appContext;
	
	/**
	 * Defaults to 0 until applyRingMode runs. This is the value that submit sends and that success
	 * saves.
	 */
	private int ringMode;
	
	BroadcastReceiver callReminderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("com.teldalia.kt.ringmodeset")) {
					view.notifyDismissDialog();
					String status = intent.getStringExtra("status");
					String msg = intent.getStringExtra("msg");

					if ("0".equals(status)) {// success
						view.notifyToBack();
						// Stores the ringMode held when the reply arrives, so later refreshes show
						// the same mode.
						LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "ringMode", String.valueOf(ringMode), -1);

						// A message from the server takes precedence over the default success
						// text.
						if(TextUtils.isEmpty(msg)){
							msg = context.getString(R.string.setting_success);
						}
						view.notifyToast(msg);
					}else if(Utils.isNotOnLine(status)){
						String msg_show = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
						view.notifyToast(msg_show);
					} else {
						if (msg != null && !msg.isEmpty()) {
							view.notifyToast(msg);
						}
						// refresh originnal ring mode status when the setting from server failed
						refreshRingMode();
					}
				} else if (action.equals("com.teldalia.kt.ringmodepush")) {
					refreshRingMode();
				}
			} catch (Exception e) {
			}
		};
	};


	public SettingCallReminderPresenter(Context context, ISettingCallReminderView view) {
		this.appContext = context;
		this.view = view;
		
		registerActionReceiver();
	}

	/**
	 * Finds the ringMode key among the current wearer's stored parameters and applies its integer
	 * value. For example, a stored "3" shows the fourth view. Exceptions, such as a non-numeric
	 * value or no current wearer, are swallowed.
	 */
	public void refreshRingMode() {
		try {
			List<WearerPara> settings = LoveSdk.getLoveSdk().trackerData.getWearerSets(LoveSdk.getLoveSdk().getCurrentWearer().imei);
			if (settings != null && settings.size() > 0) {
				for (int i = 0; i < settings.size(); i++) {
					if (settings.get(i).key.equals("ringMode")) {
						if (settings.get(i).value != null && settings.get(i).value != "") {
							applyRingMode(Integer.valueOf(settings.get(i).value));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void registerActionReceiver() {
		// Ring mode set broadcast
		IntentFilter mRingModeSetFilter = new IntentFilter();
		mRingModeSetFilter.addAction("com.teldalia.kt.ringmodeset");
		mRingModeSetFilter.addAction("com.teldalia.kt.ringmodepush");
		appContext.registerReceiver(callReminderReceiver, mRingModeSetFilter);
	}
	
	// 提交设置
	public void submitRingModeSetting() {
		// Unlike the receiver, this method has no try block, so a missing current wearer throws to
		// the caller.
		if (!SocketUtils.hasNetwork(appContext)) {
			view.notifyToast(appContext.getString(R.string.err_network));
		} else {
			SocketManager.addTrackerRingModeSetPkg(LoveSdk.getLoveSdk().getCurrentWearer().imei, ringMode);
			view.notifyShowDialog(appContext.getString(R.string.setting));
		}
	}

	/**
	 * Visibility order does not follow the mode number: 0 shows the third view, 1 the second, 2
	 * the first and 3 the fourth. Values outside 0 to 3 change no view but are still stored.
	 */
	public void applyRingMode(int newRingMode) {
		switch (newRingMode) {
		case 0:
			view.updateUI(
					View.GONE, 
					View.GONE, 
					View.VISIBLE, 
					View.GONE);
			break;
		case 1:
			view.updateUI(
					View.GONE, 
					View.VISIBLE, 
					View.GONE, 
					View.GONE);
			break;
		case 2:
			view.updateUI(
					View.VISIBLE, 
					View.GONE, 
					View.GONE, 
					View.GONE);
			break;
		case 3:
			view.updateUI(View.GONE, 
					View.GONE, 
					View.GONE, 
					View.VISIBLE);
			break;
		}
		this.ringMode = newRingMode;
	}

	
	public void releaseResources() {
		// Unregisters the receiver and clears the context and view. It must not be called twice.
		appContext.unregisterReceiver(callReminderReceiver);
		appContext = null;
		view = null;
	}


	
}
