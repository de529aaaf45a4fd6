// Stand-in for the Google Maps class of this name: a polygon the map holds; no rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;

    /**
     * Made by GoogleMap.addPolygon from the options' points at that moment.
     */
    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<LatLng>(options.getPoints());
    }
}
