// Stand-in for the AMap SDK class of this name: the points a polyline is added with; style is taken and dropped.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        return this;
    }

    /**
     * The options' own list, as in the SDK: changing it changes the options.
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
