/*
 * Callbacks for an alarm-ring screen: the header text and its visibility, refreshing an AlarmRing
 * list, a dialog for one alarm, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.AlarmRing;

import java.util.List;
import java.util.Map;

public interface ISettingAlarmRingView {

    void notifyToBack();
    void updateRightViewText(String s);
    void updateRightViewTextVisible(int visible);

    void notifyAdapterDataChanged(List<AlarmRing> data_list);
    void notifyAdapterFresh();

    /**
     * Passes a String-to-Integer map of items together with the AlarmRing being edited.
     */
    void notifyShowMyDialog(Map<String, Integer> item, AlarmRing alarm);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyToast(String msg);
}
