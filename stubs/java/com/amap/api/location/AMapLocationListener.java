// Stand-in for the AMap location SDK interface of this name.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
