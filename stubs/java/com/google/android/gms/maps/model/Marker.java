// Stand-in for the Google Maps class of this name: a marker the map holds (position, title, visibility); no rendering.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private static int lastId = 0;

    private final List<Marker> markers;
    private final String id;
    private final LatLng position;
    private String title;
    private String snippet;
    private boolean visible;

    /**
     * Made by GoogleMap.addMarker; markers is the list of the map that holds it.
     */
    public Marker(List<Marker> markers, MarkerOptions options) {
        synchronized (Marker.class) {
            this.id = "m" + lastId;
            lastId++;
        }
        this.markers = markers;
        this.position = options.position;
        this.visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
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
     * Does nothing here; the SDK opens the marker's info window.
     */
    public void showInfoWindow() {
    }

    /**
     * Also does nothing here, unlike the SDK.
     */
    public void hideInfoWindow() {
    }

    public void remove() {
        markers.remove(this);
    }
}
