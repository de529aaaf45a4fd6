/*
 * Its method set matches ICommunicatefilterView exactly, but the two interfaces share no
 * supertype.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

public interface ICommunicateSettingView {
	void notifyShowDialog(String content);
	void notifyDataSetChanged();
	void notifyToast(String content);
	void notifyDismissDialog();
	void notifyAdapterSetData(List<WearerPara> dataList);
	void notifySetItemData(List<GetMoreData> datas);

}
