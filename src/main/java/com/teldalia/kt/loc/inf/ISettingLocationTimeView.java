/*
 * Callbacks for a location-time screen. They show a week dialog, an alert dialog for a QuietTime
 * and a time picker, and update switches, visibilities, the period week, start and end times and
 * the seek bar. They also show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

import com.teldalia.kt.loc.data.QuietTime;

import java.util.Map;

public interface ISettingLocationTimeView {
    void notifyToBack();
    void notifyShowMyDialog(String currentWDStr);
    void notifyShowLocAlertDialog(Map<String, Integer> items, QuietTime data);
    /**
     * Takes the anchor View plus two ints, emtyPos and period, in that order.
     */
    void notifyShowTimePickerDialog(View v, int emtyPos, int period);

    void updateBtnOnOffBackground(int resId);
    void updateSetLocTimeVisible(int visible);
    void updateTimeHint(String text);
    void updateLocPeriodLLVisible(int visible);
    void updateLocPeriodBtnOnOffBackground(int resId);
    void updateLocPeroidWeek(String wdStr);
    void updateTimeStart(String sStr);
    void updateTimeEnd(String eStr);
    void updateSeekBar(int progress);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
