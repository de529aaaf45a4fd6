/*
 * Callbacks for a Wi-Fi connection screen: the name and password texts, the connected-icon
 * background, info visibility, and dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

public interface ISettingWifiConnectionView {
    void notifyToBack();
    void updateWifiName(String wn);
    void updateWifiPassword(String wp);
    void updateConnectedIvBackground(int resId);

    void notifyInfoVisible(boolean flag);

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);

}
