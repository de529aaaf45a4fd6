/*
 * Callbacks for a sleep-time screen. They open a time picker at an hour and minute, and update the
 * auto-power display, the on/off background, visibility, the title and start and end times. They
 * also show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

public interface ISettingSleepTimeView {
    void notifyToBack();
    void notifyShowTimePickerDialog(View v, int hour, int minute);

    void updateUIIfSupportAutoPower();
    void updateBtnOnOffBackground(int resId);
    void updateSetSleepTimeVisible(int visible);
    void updateTitle(String title);
    void updateTimeStart(String sStr);
    void updateTimeEnd(String eStr);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
