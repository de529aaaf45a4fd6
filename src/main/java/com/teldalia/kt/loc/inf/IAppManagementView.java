/*
 * Callbacks for list refresh, dialogs, visibility and button images.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.X2AppData;

import java.util.List;

/** APP管理*/
public interface IAppManagementView {
	void notifyDataSetChanged();
	/**
	 * An overload of the no-argument refresh that carries a new X2AppData list.
	 */
	void notifyDataSetChanged(List<X2AppData> dataList);
	void notifyToast(String content);
	void notifyDismissDialog();
	void notifyShowDialog(String content);
	void notifyAppAddRlChange(int visibility);
	void changeBtnImageResource(int resIdNormal , int resIdPressed);

}
