/*
 * Declares callbacks for choosing a WiFi network, built on Android's ScanResult and WifiInfo.
 */
package com.teldalia.kt.loc.inf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface INewLocAlertSetHomeWiFiView {
    void notifyShowDialog(String str);
    void notifyDismissDialog();
    void notifyToast(String str);
    void notifyToBack();
    void notifyBtnWiFiOn();
    void notifyWifiUI(int noWiFIView,int noWiFiText,int wiFiListState);
    /**
     * Takes the scan list, an SSID, a BSSID and a WifiInfo, and returns an int to the caller.
     */
    int updateWifiAdapterDataChanged(List<ScanResult> list, String ssId, String BSSID, WifiInfo info);
    void updateAdaptersSelectState(boolean isBelow,boolean isSame,int index);
    /**
     * Hands the chosen SSID and password to the implementer.
     */
    void notifySavaWiFiData(String ssId, String password);
}
