/*
 * Callbacks for a watch-time screen. They open date and time pickers with initial values, update
 * the time and date texts and the 24-hour background and visibility, and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

public interface ISettingWatchTimeView {
    void notifyToBack();
    void notifyShowDatePickerDialog(View v, int y, int m, int d);
    void notifyShowTimePickerDialog(View v, int h, int m);

    void updateTime(String timeStr);
    void updateDateTv(String dataStr);
    void updateHourTime24SelBackground(int resId);
    void updateHourTime24RlVisible(int visible);


    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
