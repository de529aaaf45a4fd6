/*
 * Callbacks for a quiet-time screen. They update the title, header, hint and visibilities, switch
 * delete mode, refresh a QuietTime list, and open a time picker or an alert dialog. They also show
 * dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import android.view.View;

import com.teldalia.kt.loc.data.QuietTime;

import java.util.List;
import java.util.Map;

public interface ISettingQuietTimeView {
    void notifyToBack();
    void updateTitle(String title);
    void updateRightViewText(String text);
    void updateQuietTimeHint(String text);
    void notifyRightViewTextVisible(int visible);
    void notifyQuietTimeHintVisible(int visible);
    void notifyAdapterDelete(boolean isDlete);
    void notifyAdapterFresh();


    void notifyAdapterDataChanged(List<QuietTime> list);
    /**
     * Takes the anchor View, an OpenCloseCode, an id, a period and whether the picker is enabled,
     * in that order.
     */
    void notifyShowTimePickerDialog(View v, int OpenCloseCode, int id, int period, boolean isEnable);
    void notifyShowLocAlertDialog(Map<String, Integer> items, QuietTime data);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
