// Stand-in for the AMap SDK class of this name: the settings a circle is added with; the stand-in draws nothing, so it keeps none.
package com.amap.api.maps.model;

public final class CircleOptions {

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
