// Stand-in for the Google Maps class of this name: a circle added to the map; no rendering.
package com.google.android.gms.maps.model;

public final class Circle {

    public void remove() {
    }
}
