// Stand-in for the Google Maps class of this name: a marker icon; no rendering.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
