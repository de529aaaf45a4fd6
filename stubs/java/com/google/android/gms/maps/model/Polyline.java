// Stand-in for the Google Maps class of this name: a polyline the map holds; no rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> polylines;
    private final List<LatLng> points;

    /**
     * Made by GoogleMap.addPolyline; polylines is the list of the map that holds it.
     */
    public Polyline(List<Polyline> polylines, PolylineOptions options) {
        this.polylines = polylines;
        this.points = new ArrayList<LatLng>(options.getPoints());
    }

    public void remove() {
        polylines.remove(this);
    }
}
