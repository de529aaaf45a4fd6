// Stand-in for the AMap SDK class of this name: the position and visibility a marker is added with; icon, anchor and dragging are taken and dropped.
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    boolean visible = true;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
