/*
 * Callbacks for a watch auto-power screen. They open time pickers, an alert dialog and a confirm
 * dialog. They also update the switch, start and end times, repeat text, several visibilities and
 * the clickability of the repeat, start and end controls, and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

import java.util.Map;

public interface ISettingWatchAutoPowerView {
    void notifyToBack();
    void notifyShowTimePickerDialog(View v, int h,int m);
    void notifyShowLocAlertDialog(Map<String, Integer> items);
    void notifyShowConfirmDialog();

    void updateBtnOnOffBackground(int resId);
    void updateTimeStart(String sStr);
    void updateTimeEnd(String eStr);
    void updateOnOffTimellVisible(int visible);
    void updateX2NoRepeatllVisible(int visible);
    void updateRepeatTime(String whichDayStr);
    void updateForcedShutdownBtVisible(int visible);
    /**
     * Clickability of the repeat, start and end controls is set by three separate calls.
     */
    void updateRepeatTimeClickable(boolean flag);
    void updateTimeStartClickable(boolean flag);
    void updateTimeEndClickable(boolean flag);



    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
