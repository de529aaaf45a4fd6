/*
 * Declares text, image and visibility setters plus dialog hooks. updateTvPhoneHint takes an int,
 * and notifyShowMyDialog pairs a message with a Wearer.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.Wearer;

public interface IMonitorView {
    void updateTvPhoneHint(int vis);
    void updateTvPhoneUI(String str);
    void updateTvObject(String str);
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void updateMonitorImg(int res);
    void notifyShowMyDialog(String str, Wearer wearer);
    void notifyToBack();
    void notifyShowMyWhatDialog(String str);
}
