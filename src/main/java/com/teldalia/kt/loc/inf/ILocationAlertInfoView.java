/*
 * Declares setters that push strings, ints and a string list into an alert-information view.
 * updateLocAlertAdapter refreshes the adapter, and changeLocAlertAdapterInfo supplies it new
 * List<String> data.
 */
package com.teldalia.kt.loc.inf;

import java.util.List;

public interface ILocationAlertInfoView {

    void notifyShowDialog(String str);
    void notifyShowMyDialog();
    void notifyDismissDialog();
    void notifyToast(String str);
    void updateAllView(int s);
    void updateTvInHome(String type);
    void updateTvOutScl(String type);
    void updateTvInScl(String type);
    void updateTvToday(String type);
    void updateTvHintVisible(boolean isPlay);
    void updateLocAlertOn(int value);
    void updateLocAlertAdapter();
    void changeLocAlertAdapterInfo(List<String> list);
}
