/*
 * Callbacks that push times, titles, icons and resource ids to the implementor.
 */
package com.teldalia.kt.loc.inf;

/** APP使用设置*/
public interface IAppUseSettingsView {
	void notifyToast(String content);
	void notifyDismissDialog();
	void notifyShowDialog(String content);
	void notifyAppIcon();
	void notifyCloseUseTime();
	void notifyFinish();
	void notifyAppUninstallBtn();
	void notifyAppUseLeftTime();
	/**
	 * Returns a String that the caller reads from the implementor.
	 */
	String getPacketName();
	void updateAppUseTime(int time);
	void changeAppTimeLockBtn(int resId);
	void changeStartWarnBtn(int resId);
	void updateTitle(String title);
	void updateAppIcon(String icon);
	void updateAppTimeLeft(int time);
	/**
	 * Receives both time values as strings in one call.
	 */
	void updateAppUseLeftTimeInfo(String startTime , String endTime);
}
