/*
 * Callbacks for a walk-disable screen: going back, toasts, a progress dialog, and a distance
 * reminder arrow.
 */
package com.teldalia.kt.loc.inf;

public interface IWalkDisableView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void updateDistanceRemindArrow(int sendCommand);
}
