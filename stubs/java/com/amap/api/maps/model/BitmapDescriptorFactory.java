// Stand-in for the AMap SDK class of this name: makes marker icons.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {

    public BitmapDescriptorFactory() {
    }

    /**
     * The resource is ignored here; the SDK loads its image as the icon.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
