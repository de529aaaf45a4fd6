/*
 * Describes a safety area for a watch as a list of coordinate pairs plus identifiers and an on/off
 * flag. Constructors fill different subsets of fields, leaving the rest null or false, and
 * cors2GeoList turns the stored pairs into map points.
 */
package com.teldalia.kt.loc.data;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;

public class AlertArea {
    public String imei;

    public String wearID;
    public int type;
    public String id;
    public String lut;//最近修改时间
    public String name;
    public String wearerId;
    public boolean enabled = false;
    public String areaID;//安全区域id
    public List<Geometries> geometries;
    public List<List<Double>> cors;//坐标集

    public AlertArea(String name, String wearID, String areaID, List<List<Double>> cors) {
        this.name = name;
        this.cors = cors;
        this.wearID = wearID;
        this.areaID = areaID;
    }

    public AlertArea(String imei, String name, String wearID, String areaID, List<List<Double>> cors) {
        this.imei = imei;
        this.name = name;
        this.cors = cors;
        this.wearID = wearID;
        this.areaID = areaID;
    }

    /**
     * Sets only imei and areaID, so cors stays null and cors2GeoList cannot be called on such an
     * object until setCors supplies a list.
     */
    public AlertArea(String imei, String areaID) {
        this.imei = imei;
        this.areaID = areaID;
    }

    //记录安全区域开关
    public AlertArea(String imei, String name, String wearID, String areaID, List<List<Double>> cors, boolean enabled){
        this.imei = imei;
        this.name = name;
        this.cors = cors;
        this.wearID = wearID;
        this.areaID = areaID;
        this.enabled = enabled;
    }

    public AlertArea(List<List<Double>> cors) {
        this.cors = cors;
    }

    public void setCors(List<List<Double>> cors) {
        this.cors = cors;
    }

    /**
     * Returns the field unchanged; a null list comes back as null.
     */
    public List<List<Double>> getCors() {

        if (cors == null){
            return null;
        }
        return cors;
    }

    /**
     * Needs non-null cors with at least two values per pair; index 1 goes first into DPoint and
     * index 0 second, both scaled by a million and truncated to int: [116.5, 40.25] gives
     * DPoint(40250000, 116500000).
     */
    public List<DPoint> cors2GeoList(){

        List<DPoint> list = new ArrayList<>();
        for (List<Double> item : cors) {
            DPoint d = new DPoint((int)(1e6 * item.get(1)), (int)(1e6 * item.get(0)));
            list.add(d);
        }
        return list;
    }

    public class Geometries {
        public String shape;
        public List<List<Double>> coordinates;
    }
}
