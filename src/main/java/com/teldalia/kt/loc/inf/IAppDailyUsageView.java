/*
 * Callbacks carrying X2AppData lists, user name and image URL strings, and a resource id.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.X2AppData;

import java.util.List;

public interface IAppDailyUsageView {
	void notifyShowDialog(String content);
	void notifyDismissDialog();
	void notifyToast(String content);
	void notifyDataSetChanged(List<X2AppData> dataList);
	void notifyCurUserInfo(String name , String imageUrl);
	/**
	 * Despite its notify prefix, this returns a String to the caller.
	 */
	String notifyTitle();
	void updateCurInfoVisibility();
	void updateFilterBtnBg(int resId);

}
