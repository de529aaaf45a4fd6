/*
 * Pairs an imei with a list of Wi-Fi entries.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class LocationWifi {
    public String imei;
    public List<WiFiData> wifis;
}
