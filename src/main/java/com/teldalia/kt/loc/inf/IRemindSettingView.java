/*
 * Callbacks for a reminder-settings screen. Each notifyGo2 method opens one destination screen.
 * The list is created from GetMoreData items and refreshed with WearerPara items. There are also
 * dialog and toast hooks.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

public interface IRemindSettingView {
    void notifyToBack();
    void notifyGo2SettingCrashActivity();
    void notifyGo2PostRemindActivity();
    void notifyGo2SettingFallOffSwitchActivity();
    void notifyGo2SettingAlarmRingActivity();

    void notifyCreateAdapter(List<GetMoreData> list);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
    /**
     * The method is named notifyAdapterDateChanged, unlike the notifyAdapterDataChanged used
     * elsewhere.
     */
    void notifyAdapterDateChanged(List<WearerPara> wearerParas);
}
