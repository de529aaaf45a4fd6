// Stand-in for the AMap SDK class of this name: keeps the scroll gesture switch the map's touch handling reads; the other switches are taken and dropped.
package com.amap.api.maps;

public final class UiSettings {

    boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    /**
     * Sets only the scroll switch here; in the SDK it turns every map gesture on or off.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setLogoPosition(int position) {
    }
}
