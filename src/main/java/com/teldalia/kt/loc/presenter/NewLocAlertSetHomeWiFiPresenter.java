/*
 * Lists nearby WiFi networks from the system scan results and tracks at most one chosen network
 * for the home alert. loadWifiList reads the previous MAC and SSID from the bundle and shows the
 * scan results, or the WiFi-off state. onWifiItemClicked toggles the selection. saveWifi returns
 * the chosen network to the view, or falls back to the previous pair.
 */
package com.teldalia.kt.loc.presenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.data.WiFiData;
import com.teldalia.kt.loc.inf.INewLocAlertSetHomeWiFiView;

import java.util.ArrayList;
import java.util.List;

public class NewLocAlertSetHomeWiFiPresenter {

    private List<ScanResult> scanResults = new ArrayList<ScanResult>();
    // WiFi管理
    private WifiManager wifiManager;
    // 是否获得焦点
    private boolean isFocus = true;
    private WifiInfo connectionInfo;

    private String mac;
    private String ssid;
    /**
     * -1 means no row is known yet. loadWifiList sets it from the view's preselected row, or the
     * first click seeds it from previousSelected.
     */
    private int foucePosition = -1;
    private List<WiFiData> selectedWifi = new ArrayList<WiFiData>();

    private INewLocAlertSetHomeWiFiView wifiView;
    private Context appContext;

    public NewLocAlertSetHomeWiFiPresenter(Context mContext, INewLocAlertSetHomeWiFiView mView) {
        this.appContext = mContext;
        this.wifiView = mView;
    }

    public void loadWifiList(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("mac")) {
                mac = bundle.getString("mac");
            }

            if (bundle.containsKey("ssid")) {
                ssid = bundle.getString("ssid");
            }
        }

        // WIFI 管理器
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // WiFi off, and on with no scan results, both show the first view and hide the other two.
        // Only the second case also shows the button to turn WiFi on.
        if (!wifiManager.isWifiEnabled()) {
            wifiView.notifyWifiUI(View.VISIBLE, View.GONE, View.GONE);
        } else {
            scanResults = wifiManager.getScanResults();
            if (scanResults != null && scanResults.size() > 0) {
                wifiView.notifyWifiUI(View.GONE, View.VISIBLE, View.VISIBLE);

                connectionInfo = wifiManager.getConnectionInfo();

                // The view matches the given MAC/SSID or the current connection against the
                // results and returns the row to focus.
                foucePosition = wifiView.updateWifiAdapterDataChanged(scanResults, mac, ssid, connectionInfo);

            } else {
                wifiView.notifyWifiUI(View.VISIBLE, View.GONE, View.GONE);
                wifiView.notifyBtnWiFiOn();// 显示打开wifi按钮
            }
        }
    }

    /**
     * 保存WIFI信息到ALERT
     */
    public void saveWifi() {
        // A fresh selection wins. Otherwise the pair from the bundle is reused only when both
        // parts are non-empty.
        if (selectedWifi != null && selectedWifi.size() > 0) {
            wifiView.notifySavaWiFiData(selectedWifi.get(0).mac, selectedWifi.get(0).ssid);
        } else if (mac != null && !"".equals(mac) && ssid != null && !"".equals(ssid)) {
            wifiView.notifySavaWiFiData(mac, ssid);
        } else {
            wifiView.notifyToast(appContext.getString(R.string.new_localert_set_homewifi_hint));
        }
    }

    /**
     * Clicking the focused row toggles it: isFocus true deselects it and false selects it again. A
     * different row is always selected. For example, from -1 with previousSelected -1: a click on
     * row 2 selects it, a second click deselects it, and a third selects it again.
     */
    public void onWifiItemClicked(int position, int previousSelected) {
        if (foucePosition == -1) {
            foucePosition = previousSelected;
        }
        if (foucePosition == position) {
            if (isFocus) {
                selectedWifi.clear();
                wifiView.updateAdaptersSelectState(true, false, position);
            } else {
                selectedWifi = new ArrayList<WiFiData>();
                selectedWifi.clear();
                // The scan result's BSSID is stored as the MAC.
                WiFiData wifiData = new WiFiData(scanResults.get(position).BSSID, scanResults.get(position).SSID);
                selectedWifi.add(wifiData);

                wifiView.updateAdaptersSelectState(true, true, position);
            }

            isFocus = !isFocus;

        } else {
            isFocus = true;
            selectedWifi = new ArrayList<WiFiData>();
            selectedWifi.clear();
            WiFiData wifiData = new WiFiData(scanResults.get(position).BSSID, scanResults.get(position).SSID);
            selectedWifi.add(wifiData);

            wifiView.updateAdaptersSelectState(true, true, position);
        }

        foucePosition = position;
    }

    public void release() {
        appContext = null;
        wifiView = null;
    }
}
