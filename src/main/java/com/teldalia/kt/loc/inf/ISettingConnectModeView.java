/*
 * Callbacks for a connect-mode screen: going back, one UI update with a state and an hour and
 * minute, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingConnectModeView {
    void notifyToBack();
    void updateUI(int state, int initH, int initM);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
