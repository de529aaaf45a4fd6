/*
 * Callbacks for a fall-off switch screen: going back, the on/off background by resource id, and
 * dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingFallOffSwitchView {
    void notifyToBack();
    void updateBtnOnOffBackground(int resid);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
