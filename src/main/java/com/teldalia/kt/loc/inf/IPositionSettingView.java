/*
 * Callbacks for a position-settings screen. Each notifyGo2 method opens one destination screen.
 * The rest build and refresh a list, show or dismiss dialogs, and show toasts. No state or call
 * order is declared here.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

import com.teldalia.kt.loc.data.GetMoreData;
import com.teldalia.kt.loc.data.WearerPara;

import java.util.List;

public interface IPositionSettingView {
    void notifyToBack();
    void notifyGo2PositionToActivity();
    void notifyGo2PhotoLocActivity();
    void notifyGo2SettingLoctionModeActivity();
    void notifyGo2SettingLocationTimeActivity();
    void notifyGo2SettingAreaActivity(boolean b);
    void notifyGo2CommonGMapActivity();
    void notifyGo2CitySetActivity();
    void notifyGo2LocationAlertAmapActivity();
    void notifyGo2HistoryActivity();

    void notifyCreateAdapter(List<GetMoreData>  datas);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
    /**
     * Takes WearerPara items, not the GetMoreData type that notifyCreateAdapter takes, so a
     * refresh needs a different list from creation.
     */
    void notifyAdapterDataChanged(List<WearerPara> datas);
    void notifyShowMyDialog(String text,View view);
}
