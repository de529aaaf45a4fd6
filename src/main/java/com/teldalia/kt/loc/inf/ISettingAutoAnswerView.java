/*
 * Callbacks for an auto-answer screen: going back, one UI update with a resource and an hour and
 * minute, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingAutoAnswerView {
    void notifyToBack();
    void updateUI(int res,int curH, int curM);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
