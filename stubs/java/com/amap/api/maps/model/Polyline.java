// Stand-in for the AMap SDK class of this name: a polyline added to the map; no rendering.
package com.amap.api.maps.model;

public final class Polyline {

    public void remove() {
    }
}
