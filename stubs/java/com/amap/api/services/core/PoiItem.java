// Stand-in for the AMap search SDK class of this name: one place found by a POI search; the search here finds none.
package com.amap.api.services.core;

public class PoiItem {

    private LatLonPoint point;
    private String title;
    private String snippet;
    private String adName = "";
    private String cityName = "";

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getAdName() {
        return adName;
    }

    public String getCityName() {
        return cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
