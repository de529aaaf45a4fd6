/*
 * Callbacks for a location-mode screen: going back, a general UI update, a text update by type,
 * and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingLoctionModeView {
    void notifyToBack();
    void updateUI();
    void updateTextViewByType(String text);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
