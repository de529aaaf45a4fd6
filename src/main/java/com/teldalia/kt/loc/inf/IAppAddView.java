/*
 * Dialog and toast callbacks, plus notifyDataSetChanged, which hands over a whole APPData list.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.APPData;

import java.util.List;

public interface IAppAddView {
	void notifyShowDialog(String content);
	void notifyDismissDialog();
	void notifyToast(String content);
	void notifyDataSetChanged(List<APPData> dataList);
}
