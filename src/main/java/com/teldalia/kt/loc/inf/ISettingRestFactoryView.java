/*
 * Callbacks for a factory-reset screen: going back, a settings dialog, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingRestFactoryView {
    void notifyToBack();
    void notifyShowSettingDialog();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
