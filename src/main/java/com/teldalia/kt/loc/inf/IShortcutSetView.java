/*
 * Callbacks for a shortcut screen: going back, a list refresh, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface IShortcutSetView {
    void notifyToBack();
    void notifyAdapterFresh();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
