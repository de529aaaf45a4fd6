// Stand-in for the Google Maps class of this name: maps points to pixels of the map view by Web Mercator around the current camera.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {

    /**
     * Taken in pixels, so on a dense screen the same zoom shows more of the world than the real
     * map, whose world at zoom 0 is 256 dp wide.
     */
    private static final double TILE_SIZE = 256.0;

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        // The camera's tilt and bearing are ignored in both directions, which the real projection
        // takes into account.
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double x = mercatorX(latLng.longitude) * world - mercatorX(camera.target.longitude) * world
                + map.width() / 2.0;
        double y = mercatorY(latLng.latitude) * world - mercatorY(camera.target.latitude) * world
                + map.height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition camera = map.getCameraPosition();
        double world = worldSize(camera.zoom);
        double x = mercatorX(camera.target.longitude) + (point.x - map.width() / 2.0) / world;
        double y = mercatorY(camera.target.latitude) + (point.y - map.height() / 2.0) / world;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    static double worldSize(float zoom) {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeOf(double y) {
        return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    /**
     * The camera that shows the box inside a width x height view less padding on every side.
     */
    static CameraPosition fitBounds(double south, double west, double north, double east,
                                    int width, int height, int padding, float minZoom, float maxZoom) {
        double x1 = mercatorX(west);
        double x2 = mercatorX(east);
        double y1 = mercatorY(north);
        double y2 = mercatorY(south);
        double usableWidth = width - 2.0 * padding > 0 ? width - 2.0 * padding : width;
        double usableHeight = height - 2.0 * padding > 0 ? height - 2.0 * padding : height;
        double zoom = maxZoom;
        if (x2 - x1 > 0) {
            zoom = Math.min(zoom, log2(usableWidth / ((x2 - x1) * TILE_SIZE)));
        }
        if (y2 - y1 > 0) {
            zoom = Math.min(zoom, log2(usableHeight / ((y2 - y1) * TILE_SIZE)));
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        LatLng center = new LatLng(latitudeOf((y1 + y2) / 2), longitudeOf((x1 + x2) / 2));
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
