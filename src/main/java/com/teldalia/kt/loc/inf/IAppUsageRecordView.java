/*
 * Dialog and toast callbacks, plus one that receives an Integer list and a String list together.
 */
package com.teldalia.kt.loc.inf;

import java.util.List;

public interface IAppUsageRecordView {
	void notifyToast(String content);
	void notifyDismissDialog();
	void notifyShowDialog(String content);
	void notifyInfo(List<Integer> timeList , List<String> dateList);

}
