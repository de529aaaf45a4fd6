/*
 * Describes a marked location for a wearer, either by a Wi-Fi list or by coordinates with an
 * address. Four constructors fill different subsets and leave the rest at defaults; none sets id,
 * swh, lastUpdateTime or locationType.
 */
package com.teldalia.kt.loc.data;

import java.util.List;

public class LocationMark {
    public String wearerId;
    public long alertID, id;//本地数据id，服务器返回对应位置数据id
    public String name;
    public List<WiFiData> wifis;
    public long locationMarkID;
    public double lat, lon;
    public int markType;
    public String address;
    public boolean enabled;
    public int deviation; //区域偏差
    public int swh; //开启状态
    //通知模式
    public notice notice;
    public String lastUpdateTime;
    public int locationType;
    public int markIcon = 0; //标记icon

    /**
     * Wi-Fi form: keeps the list reference as passed and leaves the coordinates and markIcon at 0.
     */
    public LocationMark(String wearerId, String name, long locationMarkID, List<WiFiData> wifis) {
        this.wearerId = wearerId;
        this.name = name;
        this.locationMarkID = locationMarkID;
        this.wifis = wifis;
    }

    /**
     * Coordinate form without a notice object, so notice stays null; the next constructor is the
     * same with notice added before markIcon.
     */
    public LocationMark(long alertID, String wearerId, String name, double lat, double lon, int markType,
                        String address, boolean enabled, int markIcon) {
        this.alertID = alertID;
        this.wearerId = wearerId;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.markType = markType;
        this.address = address;
        this.enabled = enabled;
        this.markIcon = markIcon;
    }

    public LocationMark(long alertID, String wearerId, String name, double lat, double lon, int markType,
                        String address, boolean enabled, notice notice, int markIcon) {
        this.alertID = alertID;
        this.wearerId = wearerId;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.markType = markType;
        this.address = address;
        this.enabled = enabled;
        this.notice = notice;
        this.markIcon = markIcon;
    }

    /**
     * Sets deviation but not enabled or markIcon, which stay false and 0.
     */
    public LocationMark(long alertId, String wearerId, String name, double lat, double lon, int markType,
                        String address, int deviation) {
        this.alertID = alertId;
        this.wearerId = wearerId;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.markType = markType;
        this.address = address;
        this.deviation = deviation;
    }

    public void setWifis(List<WiFiData> wifis) {
        this.wifis = wifis;
    }

    /**
     * Returns the field itself, null if never set, so changes made through it affect this mark.
     */
    public List<WiFiData> getWifis() {

        if (wifis == null) {
            return null;
        }

        return wifis;
    }
}
