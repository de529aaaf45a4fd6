// Stand-in for the AMap search SDK class of this name: a place name to find.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    public GeocodeQuery(String locationName, String city) {
    }
}
