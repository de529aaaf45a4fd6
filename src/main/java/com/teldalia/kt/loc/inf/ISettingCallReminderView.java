/*
 * Callbacks for a call-reminder screen: going back, one UI update carrying four ints, and dialogs
 * and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingCallReminderView {
    void notifyToBack();
    void updateUI(int res, int x2_connect, int curH, int curM);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
