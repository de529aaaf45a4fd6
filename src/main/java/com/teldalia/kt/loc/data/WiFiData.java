/*
 * Holds one hotspot's MAC and SSID; the constructor does not set imei, so it stays null.
 */
package com.teldalia.kt.loc.data;

/**
 * A WiFi hotspot seen by the watch.
 */
public class WiFiData {
    public String imei;
    public String mac;
    public String ssid;

    public WiFiData(String mac, String ssid) {
        this.mac = mac;
        this.ssid = ssid;
    }
}
