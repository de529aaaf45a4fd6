/*
 * Pairs a place name with a location mark id; swh and the WiFiData stay at defaults until
 * assigned.
 */
package com.teldalia.kt.loc.data;

public class PositionToData {

    public String name;
    public long locationMarkID;
    public int swh;

    public WiFiData wifis;

    public PositionToData(String name, long locationMarkID) {
        super();
        this.name = name;
        this.locationMarkID = locationMarkID;
    }

}
