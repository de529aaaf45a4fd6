// Stand-in for the AMap SDK class of this name: a marker the map holds (position, title, visibility); no rendering.
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Marker {

    private static int lastId = 0;

    private final AMap map;
    private final List<Marker> markers;
    private final String id;
    private LatLng position;
    private Point pixelPosition;
    private String title;
    private String snippet;
    private boolean visible;

    /**
     * Made by AMap.addMarker; markers is the list of the map that holds it.
     */
    public Marker(AMap map, List<Marker> markers, MarkerOptions options) {
        synchronized (Marker.class) {
            lastId++;
            this.id = "Marker" + lastId;
        }
        this.map = map;
        this.markers = markers;
        this.position = options.position;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    /**
     * A marker fixed to a screen pixel lies under that pixel at the current camera.
     */
    public LatLng getPosition() {
        if (pixelPosition != null) {
            return map.getProjection().fromScreenLocation(pixelPosition);
        }
        return position;
    }

    public void setPositionByPixels(int x, int y) {
        pixelPosition = new Point(x, y);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Does nothing here; the SDK shows the marker's info window with its title and snippet.
     */
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        markers.remove(this);
    }

    public void destroy() {
        remove();
    }
}
