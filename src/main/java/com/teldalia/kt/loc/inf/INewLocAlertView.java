/*
 * Declares setters for school and home times and addresses, seek bar and alert-state controls, the
 * log-item display, and a callback for a NewLocalertData list.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.NewLocalertData;

import java.util.List;

public interface INewLocAlertView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    /**
     * The AM and PM school setters each take two strings, unlike the single-string setters below
     * them.
     */
    void updateInSchoolAM(String info1, String info2);
    void updateInSchoolPM(String info1, String info2);
    void updateToSchoolWeek(String info);
    void updateTvHomeAddress(String info);
    void updateTvSchoolAddress(String info);
    /**
     * The only read-back here: it returns an int progress to the caller, while updateSeekBar
     * writes an int type.
     */
    int getSeekBarProgress();
    void updateSeekBar(int type);
    void updateBtnOnAlertUI(int type);
    void updateTvInHomePM(String info);
    void updateTvLocAlertState(int info);
    void updateLogItem(String logInfo);
    void notifyLogItemRlVisible(boolean isVisibily);
    void notifyAlarmByServer();
    void notifyLocalertSchool(List<NewLocalertData> datas);
    void notifyShowMyDialog();
    void notifyIsOpenRemind(boolean isOpen);
}
