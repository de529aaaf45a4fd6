/*
 * Callbacks for a place-edit screen: going back, opening two map screens with a latitude and
 * longitude, filling the name and position fields, and showing dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface IPositionToEditView {
    void notifyToBack();
    void notify2CommonGMapActivity(double lat, double lon,String text);
    void notify2LocationAlertAmapActivity(double lat, double lon);

    void updateEditName(String name);
    void updateEditPosition(String pos);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyToast(String msg);
}
