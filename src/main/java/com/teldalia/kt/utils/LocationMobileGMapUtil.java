/*
 * Gives the Google-map screens the phone's position and address. The constructor makes no live
 * request; it takes the newest last-known fix among enabled providers and publishes it at once.
 * requestGoogleAddress runs an HTTP geocoding lookup on a new thread, where lookUpAddress and
 * readAll turn the JSON reply into the first formatted address. Both results live in static fields
 * shared by all instances and read through the static getters.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 手机定位 (Google map screens). Each instance reads the phone's latest fix into the shared latLng
 * and sends "com.teldalia.kt.locmobile". requestGoogleAddress looks up the address of a point with
 * the geocoding service under Utils.getTmsUrlStr(), keeps it in the shared address and sends
 * "com.teldalia.kt.mobileaddress" with the caller's tag as status.
 */
public class LocationMobileGMapUtil {

    private static final String TAG = "LocationMobileGMapUtil";

    /**
     * Written on the constructing thread and read through getLatLng; 0,0 until a usable fix is
     * found.
     */
    private static LatLng latLng = new LatLng(0, 0);
    /**
     * volatile because the lookup thread writes it while other threads read it through getAddress.
     */
    private static volatile String address = "";

    private Context context;

    public LocationMobileGMapUtil(Context context) {
        this.context = context.getApplicationContext();
        Location fix = lastKnownLocation();
        // A fix at exactly 0,0 counts as no fix, as in the AMap variant.
        if (fix != null && (fix.getLatitude() != 0 || fix.getLongitude() != 0)) {
            latLng = new LatLng(fix.getLatitude(), fix.getLongitude());
            SendBroadcasts.sendBoastcasts("com.teldalia.kt.locmobile", this.context);
        } else {
            Log.i(TAG, "no fix of the phone");
        }
    }

    private Location lastKnownLocation() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. Each may hold a fix of a different
            // age, so the newest by timestamp wins.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws. The best fix found before that point
            // is still returned, or null.
            Log.e(TAG, "no location permission");
        }
        return best;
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

    /**
     * Looks the address up on a background thread; nothing is sent when it cannot be found.
     *
     * @param tag sent back as the broadcast's status, so each receiver knows whose lookup it is
     */
    public void requestGoogleAddress(final double latitude, final double longitude, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the calling thread, so the broadcast below is sent
                // from this worker thread.
                String found = lookUpAddress(latitude, longitude);
                // null covers HTTP failure, bad JSON and no result alike; in each case the stored
                // address and the receivers are left unchanged.
                if (found != null) {
                    address = found;
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.mobileaddress", context, tag, "");
                }
            }
        }).start();
    }

    /**
     * Google geocoding reply: {"status":"OK","results":[{"formatted_address":...}, ...]}.
     */
    private String lookUpAddress(double latitude, double longitude) {
        // Locale.US makes the decimal mark a dot, and %f gives six decimals, for example
        // 31.230416,121.473701. The language parameter asks for the address in the device
        // language.
        String url = Utils.getTmsUrlStr() + "maps/api/geocode/json?latlng="
                + String.format(Locale.US, "%f,%f", latitude, longitude)
                + "&language=" + Locale.getDefault().getLanguage();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // For HTTP error statuses getInputStream throws IOException, which the catch below
            // logs.
            JSONObject reply = new JSONObject(readAll(connection.getInputStream()));
            JSONArray results = reply.optJSONArray("results");
            if ("OK".equals(reply.optString("status")) && results != null && results.length() > 0) {
                // getString throws JSONException when the first result has no formatted_address,
                // so the method ends with null.
                return results.getJSONObject(0).getString("formatted_address");
            }
            // Statuses such as ZERO_RESULTS land here and are only logged.
            Log.i(TAG, "no address for " + latitude + "," + longitude + ": " + reply.optString("status"));
        } catch (IOException e) {
            Log.e(TAG, "geocode " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "geocode reply " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Decodes as UTF-8 only after all bytes are read, so a multi-byte character split across two
     * reads stays intact. The stream is closed even when a read fails.
     */
    static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
