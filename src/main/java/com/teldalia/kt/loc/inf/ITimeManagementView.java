/*
 * Callbacks for a time management screen: toasts, a progress dialog, setting up the use and rest
 * seekbars from a key and time arrays, their text, and a control button status.
 */
package com.teldalia.kt.loc.inf;

public interface ITimeManagementView {
    void notifyToBack();

    void notifyToast(String msg);

    void notifyShowDialog(String msg);

    void notifyDismissDialog();

    void notifyInitSeekbar(int key, int[] useTimes);

    void updateUseTimeText(int[] useTimes);

    void notifyInitRestSeekbar(int key, int[] restTimes);

    void updateRestTimeText(int[] restTimes);

    void updateControlBtnStatus(int status);
}
