// Stand-in for the AMap SDK class of this name: a marker icon; no rendering.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
