/*
 * Declares dialog, toast and back hooks, and a boolean that switches the edit UI.
 */
package com.teldalia.kt.loc.inf;

public interface IMyMessageView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToBack();
    void notifyToast(String str);
    void notifyEditUI(boolean isDelete);
}
