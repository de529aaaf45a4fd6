/*
 * Argument-free navigation and progress callbacks plus string-carrying dialog and toast callbacks.
 */
package com.teldalia.kt.loc.inf;

public interface IChangePassWordView {
    void notifyToBack();
    void notifyToast(String arg);
    void notifyDismissDialog();
    void notifyShowDialog(String arg);
    void notifyShowToast(String arg);
    void notifyShowCustomProgressDialog();
    void notifyGo2LoginActivity();
}
