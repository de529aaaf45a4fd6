// Stand-in for the AMap SDK class of this name: keeps what a marker icon was made from; no rendering.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {

    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
