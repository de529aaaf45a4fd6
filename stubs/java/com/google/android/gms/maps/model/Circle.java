// Stand-in for the Google Maps class of this name: a circle the map holds; no rendering.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> circles;
    private final CircleOptions options;

    /**
     * Made by GoogleMap.addCircle; circles is the list of the map that holds it.
     */
    public Circle(List<Circle> circles, CircleOptions options) {
        this.circles = circles;
        this.options = options;
    }

    public void remove() {
        circles.remove(this);
    }
}
