/*
 * Chains the AMap location client and reverse-geocode search into one pass. The constructor starts
 * a single high-accuracy fix; onLocationChanged stores it and starts the address search;
 * onRegeocodeSearched stores the address. Results live in static fields read through the static
 * getters, so the most recent instance to succeed decides what every reader sees.
 */
package com.teldalia.kt.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 手机定位 (AMap). Each instance takes one fix of the phone, keeps it in the shared latLng and sends
 * "com.teldalia.kt.locmobile"; it then looks up the address of the fix, keeps it in the shared
 * address and sends "com.teldalia.kt.mobileaddress" (status "LocationMobileAMapUtil"). A failed fix
 * (0,0) changes nothing.
 */
public class LocationMobileAMapUtil implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = "LocationMobileAMapUtil";

    /**
     * Static and shared: readers get 0,0 until a fix arrives, and each successful instance
     * replaces the value.
     */
    private static LatLng latLng = new LatLng(0, 0);
    /**
     * Empty until an address search succeeds. A failed search keeps the previous address.
     */
    private static String address = "";

    private Context context;
    private AMapLocationClient locationClient;

    public LocationMobileAMapUtil(Context context) {
        // The application context is kept, so the client and the search do not hold on to a
        // short-lived activity.
        this.context = context.getApplicationContext();
        locationClient = new AMapLocationClient(this.context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Single fix: the client delivers one result, and the listener below then shuts the client
        // down.
        option.setOnceLocation(true);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * @return the phone's last fix, 0,0 before the first one
     */
    public static LatLng getLatLng() {
        return latLng;
    }

    public static String getAddress() {
        return address;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // The client is destroyed first, so it is released even when the fix is rejected below.
        locationClient.onDestroy();
        // A fix at exactly 0,0 counts as a failure, the same as null.
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            Log.i(TAG, "no fix of the phone");
            return;
        }
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmobile", context);

        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // 200 is the search radius in metres around the point; GeocodeSearch.AMAP states that the
        // point uses AMap's coordinate system.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200.0F, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the search service's success code.
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null) {
            // Only a success code with a non-null formatted address replaces the stored one.
            address = result.getRegeocodeAddress().getFormatAddress();
            // Unlike the location broadcast, this one carries a status tag, so receivers can tell
            // this source apart from other address lookups.
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.mobileaddress", context, "LocationMobileAMapUtil", "");
        }
    }

    /**
     * Forward geocoding is not used; the body is empty only because the listener interface
     * requires the method.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
