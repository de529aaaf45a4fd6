// Stand-in for the Google Maps class of this name: the points a polygon is added with; colours are taken and dropped.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<LatLng>();

    public PolygonOptions() {
    }

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    /**
     * The options' own list, as in the SDK: changing it changes the options.
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
