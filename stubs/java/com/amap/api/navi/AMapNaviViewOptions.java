// Stand-in for the AMap navigation SDK class of this name: keeps the display switches the app sets.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    private boolean crossDisplayShow = true;
    private boolean laneInfoShow = true;
    private boolean trafficLayerEnabled = true;

    public void setCrossDisplayShow(boolean show) {
        crossDisplayShow = show;
    }

    public void setLaneInfoShow(boolean show) {
        laneInfoShow = show;
    }

    public void setTrafficLayerEnabled(boolean enabled) {
        trafficLayerEnabled = enabled;
    }
}
