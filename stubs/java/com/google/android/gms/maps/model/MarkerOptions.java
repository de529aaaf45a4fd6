// Stand-in for the Google Maps class of this name: the position and visibility a marker is added with; icon and anchor are taken and dropped.
package com.google.android.gms.maps.model;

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

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
