/*
 * A marked place for a watch with name, address, mark type, coordinates and a notice object.
 */
package com.teldalia.kt.loc.data;

public class LocationAlertData {
    public int coordinateType;
    public String wearerId;
    public String id;
    public String wearID;
    public String name;
    public String address;
    public int markType;
    public int jxtxID;
    /**
     * Stored as given by the constructors, with no range check.
     */
    public double lat, lon;
    public notice notice;
    public int locationType;

    /**
     * Leaves id null; the other constructor differs only by also taking id. Neither sets wearerId,
     * coordinateType, jxtxID or locationType, so those keep their defaults.
     */
    public LocationAlertData(String wearID, String name, String address, int markType,
                             double lat, double lon, notice notice) {
        this.wearID = wearID;
        this.name = name;
        this.address = address;
        this.markType = markType;
        this.lat = lat;
        this.lon = lon;
        this.notice = notice;
    }
    public LocationAlertData(String id,String wearID, String name, String address, int markType,
                             double lat, double lon, notice notice) {
        this.id = id;
        this.wearID = wearID;
        this.name = name;
        this.address = address;
        this.markType = markType;
        this.lat = lat;
        this.lon = lon;
        this.notice = notice;
    }
}
