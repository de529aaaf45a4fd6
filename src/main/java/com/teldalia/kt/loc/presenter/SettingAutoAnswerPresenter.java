/*
 * Presenter for the current wearer's three-value auto-answer setting (0, 1, 2). The setters store
 * the chosen mode in answerMode and show one of three views, and submitAutoAnswerSetting sends
 * that mode to the device through SocketManager. The set result and any push come back as
 * broadcasts to a receiver that the constructor registers. On success the receiver saves
 * answerMode into LoveSdk's tracker data. On failure or on a push it rereads the stored value
 * through refreshAutoAnswerStatus. releaseResources must be called to unregister the receiver, and
 * the presenter cannot be used after that.
 */
package com.teldalia.kt.loc.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.WearerPara;
import com.teldalia.kt.loc.inf.ISettingAutoAnswerView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketUtils;
import com.teldalia.kt.utils.Utils;

import java.util.List;

public class SettingAutoAnswerPresenter {
	private ISettingAutoAnswerView view;
	private Context appContext;
	/**
	 * Mode used for both display and submit. It starts at 0 until a refresh or a setter changes
	 * it.
	 */
	private int answerMode = 0;
	BroadcastReceiver autoAnswerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.teldalia.kt.autoanswerset")) {
				view.notifyDismissDialog();
				String status = intent.getStringExtra("status");
				if ("0".equals(status)) {// success
					view.notifyToBack();
					// Saves whatever answerMode holds when the reply arrives as the stored
					// autoAnswer parameter, so later refreshes read the same value back.
					LoveSdk.getLoveSdk().trackerData.setWearerParaStatus(LoveSdk.getLoveSdk().getCurrentWearer().imei, "autoAnswer", String.valueOf(answerMode), -1);
					String msg_show = context.getString(R.string.setting_success);
					view.notifyToast(msg_show);
				}else if(Utils.isNotOnLine(status)){
					String msg_show = String.format(context.getString(R.string.not_online), LoveSdk.getLoveSdk().getCurrentWearer().getWearerName());
					view.notifyToast(msg_show);
				} else {
					// The server's message is shown only when it is non-empty. After that the UI
					// falls back to the stored value.
					String str_msg = intent.getStringExtra("msg");
					if (str_msg != null && !str_msg.isEmpty()) {
						view.notifyToast(str_msg);
					}
					
					// refresh originnal auto answer status when the setting from server failed
					refreshAutoAnswerStatus();
				}
			} else if (action.equals("com.teldalia.kt.autoanswerpush")) {
				refreshAutoAnswerStatus();
			}
		};
	};

	public SettingAutoAnswerPresenter(Context context, ISettingAutoAnswerView view) {
		this.appContext = context;
		this.view = view;
		
		registerActionReceiver();
	}

	/**
	 * Scans the current wearer's stored parameters for the autoAnswer key and applies its integer
	 * value. For example, a stored "2" shows the third view and sets answerMode to 2. If the key
	 * occurs more than once, the last match wins. A missing wearer, a non-numeric value or any
	 * other exception is swallowed, so the UI stays as it was.
	 */
	public void refreshAutoAnswerStatus(){
		try {
			List<WearerPara> settings = LoveSdk.getLoveSdk().trackerData.getWearerSets(LoveSdk.getLoveSdk().getCurrentWearer().imei);
			if (settings != null && settings.size() > 0) {
				for (int i = 0; i < settings.size(); i++) {
					if (settings.get(i).key.equals("autoAnswer")) {
						if (settings.get(i).value != null && settings.get(i).value != "") {
							applyAnswerMode(Integer.valueOf(settings.get(i).value));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void registerActionReceiver() {
		// Auto answer set broadcast
		IntentFilter mAutoAnswerSetFilter = new IntentFilter();
		mAutoAnswerSetFilter.addAction("com.teldalia.kt.autoanswerset");
		mAutoAnswerSetFilter.addAction("com.teldalia.kt.autoanswerpush");
		// Registered on the context given to the constructor. It stays active until
		// releaseResources unregisters it.
		appContext.registerReceiver(autoAnswerReceiver, mAutoAnswerSetFilter);
	}

	// 提交设置
	public void submitAutoAnswerSetting() {
		try {
			if (!SocketUtils.hasNetwork(appContext)) {
				view.notifyToast(appContext.getString(R.string.err_network));
			} else {
				// Ring time follows the mode: 1 sends 10, 2 sends 3, and 0 or any other value
				// sends 0.
				int ringTime = 0;
				if (answerMode == 1) {
					ringTime = 10;
				} else if (answerMode == 2) {
					ringTime = 3;
				}
				SocketManager.addTrackerAutoAnswerSetPkg(LoveSdk.getLoveSdk().getCurrentWearer().imei, answerMode, ringTime);
				// The receiver dismisses this progress dialog when the set result arrives. Without
				// a network connection only the error toast appears.
				view.notifyShowDialog(appContext.getString(R.string.setting));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows exactly one of three views for modes 0 to 2. Any other value changes no view but is
	 * still stored in the field.
	 */
	private void applyAnswerMode(int answerMode) {
		if (answerMode == 0) {
			view.updateUI(View.VISIBLE, View.GONE, View.GONE);
		} else if (answerMode == 1) {
			view.updateUI(View.GONE, View.VISIBLE, View.GONE);
		} else if (answerMode == 2) {
			view.updateUI(View.GONE, View.GONE, View.VISIBLE);
		}
		this.answerMode = answerMode;
	}

	public void setAnswerModeOff() {
		answerMode = 0;
		applyAnswerMode(answerMode);
	}

	public void setAnswerModeOne() {
		answerMode = 1;
		applyAnswerMode(answerMode);
	}

	public void setAnswerModeTwo() {
		answerMode = 2;
		applyAnswerMode(answerMode);
	}

	/**
	 * Unregisters the receiver and drops the context and view. Call it only once, because Android
	 * throws when a receiver that is not registered is unregistered again.
	 */
	public void releaseResources() {
		appContext.unregisterReceiver(autoAnswerReceiver);
		appContext = null;
		view = null;
	}
}
