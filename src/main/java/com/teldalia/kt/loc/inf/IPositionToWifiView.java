/*
 * Callbacks for a Wi-Fi place screen. They refresh a WiFiData list, set its selected index and
 * update the header and Wi-Fi display. They also open the edit screen and show dialogs and toasts.
 */
package com.teldalia.kt.loc.inf;

import com.teldalia.kt.loc.data.WiFiData;

import java.util.List;

public interface IPositionToWifiView {
    void notifyToBack();

    void notifyAdapterDataChanged(List<WiFiData> lst);
    void notifyAdapterSetIndes(int index);

    /**
     * Visibility and text for the right header view are set in a single call.
     */
    void updateRightViewTextUI(int visible, String text);

    void updateWifiUI(int resId, int txt, String text);

    void notify2PositionToEditActivity();

    void notifyShowDialog(String msg);
    void notifyDismissDialog();
    void notifyToast(String msg);
}
