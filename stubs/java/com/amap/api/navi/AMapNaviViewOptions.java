// Stand-in for the AMap navigation SDK class of this name: the display switches the app sets; the stand-in view shows nothing, so it keeps none.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    public void setCrossDisplayShow(boolean show) {
    }

    public void setLaneInfoShow(boolean show) {
    }

    public void setTrafficLayerEnabled(boolean enabled) {
    }
}
