// Stand-in for the AMap SDK class of this name: a polygon added to the map; no rendering.
package com.amap.api.maps.model;

public final class Polygon {
}
