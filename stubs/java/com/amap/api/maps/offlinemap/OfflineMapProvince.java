// Stand-in for the AMap SDK class of this name: an offline map province with its cities and download state.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince extends Province {

    private final ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
    private int state = 6; // the SDK state of a map not downloaded
    private long size;
    private int completeCode;
    private String url = "";

    public OfflineMapProvince() {
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public long getSize() {
        return size;
    }

    void setSize(long size) {
        this.size = size;
    }

    void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}
