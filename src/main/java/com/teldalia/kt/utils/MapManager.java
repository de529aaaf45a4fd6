/*
 * Configures map views for either the AMap or the Google map SDK. One overload per MapView type
 * reads the view's map, sets its map type and zoom buttons, and returns it. The two-argument
 * constructor can first initialize the Google maps library.
 */
package com.teldalia.kt.utils;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;

/**
 * Sets up the map of a map screen: map type and zoom buttons, for the AMap and the Google map.
 */
public class MapManager {

    private static final String TAG = "MapManager";

    public MapManager(Activity activity) {
    }

    /**
     * @param initGoogleMaps initialize the Google maps library first, for screens that have not
     *                       done it themselves
     */
    public MapManager(Activity activity, boolean initGoogleMaps) {
        if (initGoogleMaps) {
            try {
                // When Play services are missing, the error is only logged and construction still
                // completes.
                MapsInitializer.initialize(activity);
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e(TAG, "Google Play services not available");
            }
        }
    }

    /**
     * Needs a MapView whose map is already available; mapType is handed to AMap.setMapType
     * unchanged, so it takes AMap's map type constants.
     */
    public AMap createAMap(com.amap.api.maps.MapView mapView, int mapType, boolean showZoomControls) {
        AMap aMap = mapView.getMap();
        aMap.setMapType(mapType);
        aMap.getUiSettings().setZoomControlsEnabled(showZoomControls);
        return aMap;
    }

    /**
     * Same steps for the Google MapView; mapType is handed to GoogleMap.setMapType unchanged.
     */
    public GoogleMap createAMap(com.google.android.gms.maps.MapView mapView, int mapType, boolean showZoomControls) {
        GoogleMap gMap = mapView.getMap();
        gMap.setMapType(mapType);
        gMap.getUiSettings().setZoomControlsEnabled(showZoomControls);
        return gMap;
    }
}
