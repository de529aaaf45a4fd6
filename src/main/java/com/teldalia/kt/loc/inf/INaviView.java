/*
 * Declares only dialog, toast and back hooks, and all of them return void.
 */
package com.teldalia.kt.loc.inf;

public interface INaviView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToBack();
    void notifyToast(String str);
}
