// Stand-in for the AMap location SDK class of this name: a fix of the phone, taken from the platform's location service.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }
}
