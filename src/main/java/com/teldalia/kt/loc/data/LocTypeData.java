/*
 * One location fix with helpers that build a map LatLng and parse the type.
 */
package com.teldalia.kt.loc.data;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocTypeData {
    public String t; //定位类型
    public int locType;
    public double o, u; //经度,纬度
    public String signal = "0"; //信号
    public int wt = 0; //权重
    public List<WiFiData> wifi;
    public String address;
    public LatLng mLatLng;
    public String i;
    public String radius; //精度（米）
    public String locationId;
    public String createTime; //定位时间 yyMMddHHmmss

    public LocTypeData(double o, double u) {
        this.o = o;
        this.u = u;
    }

    public LocTypeData(int locType, double o, double u) {
        this.locType = locType;
        this.o = o;
        this.u = u;
    }

    /**
     * Built from (u, o) on the first call and cached, so later edits to o or u are not reflected.
     */
    public LatLng getLatLng() {

        if (mLatLng == null) {
            mLatLng = new LatLng(u, o);
        }
        return mLatLng;
    }

    /**
     * Parses t into locType and returns it; null or empty t gives -1 without touching locType, and
     * non-numeric t throws.
     */
    public int getLocType() {

        if (t != null && t.length() > 0) {
            return locType = Integer.valueOf(t);
        }
        return -1;
    }

    public double getLat() {
        return u;
    }

    public double getLon() {
        return o;
    }

    /**
     * True when either coordinate is positive, so (0, 0) and points with both coordinates negative
     * give false.
     */
    public boolean isHasData(){
        if (getLat() > 0 || getLon() > 0){
            return true;
        }
        return false;
    }
}
