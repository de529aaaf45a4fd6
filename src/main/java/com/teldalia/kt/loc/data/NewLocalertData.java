/*
 * Describes one named place for a wearer: name, IMEI, coordinates with their coordinate type,
 * address, and optional Wi-Fi mac and ssid. Four constructors cover with or without id and with or
 * without mac/ssid, and each parses the wearer id from text. Identity for equals and hashCode is
 * the id alone, so entries built without an id never match another entry.
 */
package com.teldalia.kt.loc.data;

public class NewLocalertData {
    public int order;
    public String id;
    public String name;
    public long wearerId;
    public String imei;
    public double longitude;
    public double latitude;
    public String address;
    public int type;

    public String createdTime;
    public String lastUpdatedTime;

    public int coordinateType;
    public String deviation;

    public String ssid;
    public String mac;


    /**
     * Leaves id null, so the entry equals only itself and hashes by identity; createdTime,
     * lastUpdatedTime, type, deviation, mac and ssid keep their defaults.
     */
    public NewLocalertData(int order, String name, String imei, String wearerId, double longitude, double latitude,
                           int coordinateType, String address) {
        super();
        this.order = order;
        this.name = name;
        this.imei = imei;
        // Long.valueOf throws NumberFormatException for null or non-numeric text such as "12a", so
        // wearerId must be all digits, with an optional sign.
        this.wearerId = Long.valueOf(wearerId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordinateType = coordinateType;
        this.address = address;
    }


    public NewLocalertData(int order, String name, String imei, String wearerId, double longitude, double latitude,
                           int coordinateType, String address,String mac,String ssid) {
        super();
        this.order = order;
        this.name = name;
        this.imei = imei;
        this.wearerId = Long.valueOf(wearerId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordinateType = coordinateType;
        this.address = address;
        this.mac=mac;
        this.ssid=ssid;
    }

    /**
     * Same as the first form but with an id, which makes the entry compare by id with other
     * entries.
     */
    public NewLocalertData(String id, int order, String name, String imei, String wearerId, double longitude,
                           double latitude, int coordinateType, String address) {
        super();
        this.order = order;
        this.id = id;
        this.name = name;
        this.imei = imei;
        this.wearerId = Long.valueOf(wearerId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordinateType = coordinateType;
        this.address = address;
    }



    public NewLocalertData(String id, int order, String name, String imei, String wearerId, double longitude,
                           double latitude, int coordinateType, String address,String mac,String ssid) {
        super();
        this.order = order;
        this.id = id;
        this.name = name;
        this.imei = imei;
        this.wearerId = Long.valueOf(wearerId);
        this.longitude = longitude;
        this.latitude = latitude;
        this.coordinateType = coordinateType;
        this.address = address;
        this.mac=mac;
        this.ssid=ssid;
    }

    /**
     * Compares by id only; an entry without an id equals only itself, and any other type is not equal.
     * hashCode is kept consistent with this.
     */
    @Override
    public boolean equals(Object lhs) {
        if (this == lhs) return true;
        if (!(lhs instanceof NewLocalertData)) return false;
        NewLocalertData data = (NewLocalertData) lhs;
        return this.id != null && this.id.equals(data.id);
    }

    /**
     * An entry's id must not change while it sits in a hash-based collection, since its hash would
     * move from the identity value to the id's hash.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
