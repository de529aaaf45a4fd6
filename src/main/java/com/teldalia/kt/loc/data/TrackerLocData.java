/*
 * Holds one history point and turns it into the LatLng of either map library; sorting uses
 * compareTo on the time string.
 */
package com.teldalia.kt.loc.data;

import com.amap.api.maps.model.LatLng;

/**
 * One point of the location history of a watch; t is the location type
 * (0 GPS, 1 cell tower, 2 WiFi, 3 corrected WiFi), time is yyMMddHHmmss.
 * Points sort by time, oldest first.
 */
public class TrackerLocData implements Comparable<TrackerLocData> {
    public double lat, lon;
    public String time;
    public String t;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    public com.google.android.gms.maps.model.LatLng getGoogleLatLng() {
        return new com.google.android.gms.maps.model.LatLng(lat, lon);
    }

    /**
     * -1 when no type was sent.
     */
    public int getLocType() {
        // A null or empty t gives -1; any other value is parsed as an integer, so non-numeric text
        // throws NumberFormatException.
        if (t != null && t.length() > 0) {
            return Integer.valueOf(t);
        }
        return -1;
    }

    @Override
    public int compareTo(TrackerLocData other) {
        // A null time counts as an empty string and sorts first; fixed-width yyMMddHHmmss digits
        // make string order match time order, e.g. 08:00 sorts before 09:30 on the same day.
        String left = time != null ? time : "";
        String right = other.time != null ? other.time : "";
        return left.compareTo(right);
    }
}
