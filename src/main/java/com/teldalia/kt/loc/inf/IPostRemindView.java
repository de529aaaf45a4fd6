/*
 * Callbacks for a reminder screen: going back, setting two reminder backgrounds by resource id,
 * and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface IPostRemindView {
    void notifyToBack();

    void updateDisRemindBacground(int resId);
    void updateSitRemindBacground(int resId);


    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
