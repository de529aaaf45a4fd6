// Stand-in for the Google Maps class of this name: a polyline added to the map; no rendering.
package com.google.android.gms.maps.model;

public final class Polyline {

    public void remove() {
    }
}
