// Stand-in for the Google Maps class of this name: keeps the scroll gesture switch the map's touch handling reads; the other switches are taken and dropped.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    /**
     * Sets only scroll here; the SDK switches every gesture.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
