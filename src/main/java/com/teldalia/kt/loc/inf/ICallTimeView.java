/*
 * Dialog, toast and back callbacks, plus one taking an int and an item name.
 */
package com.teldalia.kt.loc.inf;

public interface ICallTimeView {

    void notifyToBack();
    void notifyToast(String msg);
    void notifyDismissDialog();
    void notifyShowDialog(String arg);

    void updateCallTimeLinit(int deductedTime, String itemName);
}
