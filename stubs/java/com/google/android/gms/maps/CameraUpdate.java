// Stand-in for the Google Maps class of this name: one camera change, applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this change, for a map of mapWidth x mapHeight pixels.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (bounds != null) {
            // Width and height are zero when the update comes from the two-argument
            // newLatLngBounds, so the map's size is used. Before layout that size falls back to
            // the screen size, where the real library throws IllegalStateException instead.
            return Projection.fitBounds(bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude,
                    width > 0 ? width : mapWidth, height > 0 ? height : mapHeight, padding,
                    MIN_ZOOM, MAX_ZOOM);
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom;
        return new CameraPosition(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)),
                current.tilt, current.bearing);
    }
}
