/*
 * Its method set matches ICommunicateSettingView, with no shared supertype between them.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

public interface ICommunicatefilterView{
	void notifyShowDialog(String content);
	void notifyDataSetChanged();
	void notifyToast(String content);
	void notifyDismissDialog();
	void notifyAdapterSetData(List<WearerPara> dataList);
	void notifySetItemData(List<GetMoreData> datas);

}
