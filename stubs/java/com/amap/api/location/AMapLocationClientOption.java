// Stand-in for the AMap location SDK class of this name: the options the app sets; the stand-in's one fix from the platform needs none, so it keeps none.
package com.amap.api.location;

public class AMapLocationClientOption {

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
