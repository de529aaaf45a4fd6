/*
 * Stores the reminder mode as an int in shared preferences under "key_reminder", scoped by
 * SocketManager.loginMethod. loadReminderMode reads it, defaulting to 0, and passes it through
 * selectMode, which updates the view and writes the value back.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;

import com.teldalia.kt.loc.inf.ISettingReminderModeView;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

public class SettingReminderModePresenter {
	
	private Context context;
	private ISettingReminderModeView view;

	public SettingReminderModePresenter(Context context, ISettingReminderModeView view){
		this.context = context;
		this.view = view;
	}
	
	public void loadReminderMode(){
		int reminder = Utils.getIntSharedPreferences(context, "key_reminder", 0, SocketManager.loginMethod);
		selectMode(reminder);
	}
	
	/**
	 * Updates the view first, then persists the value.
	 */
	public void selectMode(int value){
		view.notifyUpdateUI(value);
		Utils.setSharedPreferencesAll(context, Integer.valueOf(value), "key_reminder",SocketManager.loginMethod);
	}
	
	public void onDestroy(){
		context = null;
		view = null;
	}
}
