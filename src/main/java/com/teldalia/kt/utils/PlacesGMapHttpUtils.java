/*
 * Runs one Places web request per instance on a new background thread, parses the JSON reply and
 * posts the result back to the main thread through the listener. The mode picks both the URL that
 * is built and which listener method is called: the nearby modes call onNearbyResult, autocomplete
 * calls onPlacesResult and details calls onLatLngResult. Failures never reach the listener as
 * errors. Instead, get returns null and each parser turns that into an empty list or a null point.
 */
package com.teldalia.kt.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.teldalia.kt.loc.data.NearByGoogleData;
import com.teldalia.kt.loc.data.PlacesGoogleData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Google Places searches for the address and school screens, served under Utils.getTmsUrlStr().
 * Creating an instance starts the search; the listener hears of the result on the main thread, an
 * empty list (or a null point) when nothing was found or the search failed.
 */
public class PlacesGMapHttpUtils {

    private static final String TAG = "PlacesGMapHttpUtils";

    /** 附近地点 */
    private static final int MODE_NEARBY = 1;
    /** 附近学校 */
    private static final int MODE_NEARBY_SCHOOL = 2;
    /** 关键字搜索 */
    private static final int MODE_AUTOCOMPLETE = 3;
    /** 地点id取经纬度 */
    private static final int MODE_DETAILS = 4;

    /**
     * Search radius in metres for the nearby and autocomplete requests.
     */
    private static final int RADIUS = 1000;

    /**
     * Bound to the main looper so listener callbacks run on the UI thread, whichever thread built
     * the instance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param mode     1 places near location, 2 schools near location, 3 places matching query
     *                 near location, 4 the point of the place whose id is query
     * @param query    the search words (mode 3) or a place id (mode 4)
     * @param location "lat,lng" (modes 1 to 3)
     */
    public PlacesGMapHttpUtils(Context context, final int mode, final String query, final String location,
                               final SearchGMapListener listener) {
        // Read on the calling thread before the worker starts; only the language code, e.g. "en",
        // is sent.
        final String language = Locale.getDefault().getLanguage();
        // One thread per instance; the code keeps no reference to it, so each search runs to its
        // end once started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String base = Utils.getTmsUrlStr() + "maps/api/place/";
                switch (mode) {
                    case MODE_NEARBY:
                    case MODE_NEARBY_SCHOOL:
                        // Both nearby modes share this URL, and mode 2 only adds type=school.
                        // Example: location "31.2,121.4" gives
                        // ...nearbysearch/json?location=31.2%2C121.4&radius=1000&language=en, with
                        // Uri.encode escaping the comma.
                        String nearbyUrl = base + "nearbysearch/json?location=" + Uri.encode(location)
                                + "&radius=" + RADIUS + "&language=" + language
                                + (mode == MODE_NEARBY_SCHOOL ? "&type=school" : "");
                        // Runs on the worker thread; the list is final so the posted Runnable can
                        // read it.
                        final List<NearByGoogleData> nearby = parseNearby(get(nearbyUrl));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNearbyResult(nearby);
                            }
                        });
                        break;
                    case MODE_AUTOCOMPLETE:
                        // Both query and location are escaped; the same radius biases the
                        // predictions around location.
                        String placesUrl = base + "autocomplete/json?input=" + Uri.encode(query)
                                + "&location=" + Uri.encode(location) + "&radius=" + RADIUS + "&language=" + language;
                        final List<PlacesGoogleData> places = parsePlaces(get(placesUrl));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPlacesResult(places);
                            }
                        });
                        break;
                    case MODE_DETAILS:
                        // Only the place id and language are sent; location is not used in this
                        // mode.
                        String detailsUrl = base + "details/json?placeid=" + Uri.encode(query) + "&language=" + language;
                        final LatLng latLng = parseLatLng(get(detailsUrl));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLatLngResult(latLng);
                            }
                        });
                        break;
                    // An unknown mode is only logged and no listener method is called, so the
                    // caller never hears back.
                    default:
                        Log.e(TAG, "unknown mode " + mode);
                        break;
                }
            }
        }).start();
    }

    /**
     * @return the reply body, or null when the request failed
     */
    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled connect or read fails with an IOException
            // instead of holding the worker thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-2xx status makes getInputStream throw an IOException, which also ends as null.
            return LocationMobileGMapUtil.readAll(connection.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, url + " " + e.getMessage());
            return null;
        } finally {
            // disconnect runs on success and failure alike, after readAll has returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * One entry per place: its name, its vicinity and its place id.
     */
    private static List<NearByGoogleData> parseNearby(String reply) {
        // A fresh list is returned even for null or unparseable replies, so the listener never
        // gets null from this path.
        List<NearByGoogleData> list = new ArrayList<NearByGoogleData>();
        if (reply == null) {
            return list;
        }
        try {
            // Gson fills the class's results array from the reply; each entry then becomes a new
            // NearByGoogleData carrying only name, vicinity and place_id.
            NearByGoogleData data = new Gson().fromJson(reply, NearByGoogleData.class);
            if (data != null && data.results != null) {
                for (NearByGoogleData.results result : data.results) {
                    list.add(new NearByGoogleData(result.name, result.vicinity, result.place_id));
                }
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "nearby reply " + e.getMessage());
        }
        return list;
    }

    /**
     * One entry per prediction: its first term (the place's name), the whole description and the
     * place id.
     */
    private static List<PlacesGoogleData> parsePlaces(String reply) {
        List<PlacesGoogleData> list = new ArrayList<PlacesGoogleData>();
        if (reply == null) {
            return list;
        }
        try {
            PlacesGoogleData data = new Gson().fromJson(reply, PlacesGoogleData.class);
            if (data != null && data.predictions != null) {
                for (PlacesGoogleData.predictions prediction : data.predictions) {
                    // The title falls back to the full description when a prediction has no terms;
                    // for example, terms ["Pudong", "Shanghai"] give the title "Pudong".
                    String title = (prediction.terms != null && prediction.terms.size() > 0)
                            ? prediction.terms.get(0).value : prediction.description;
                    list.add(new PlacesGoogleData(title, prediction.description, prediction.place_id));
                }
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "places reply " + e.getMessage());
        }
        return list;
    }

    /**
     * Details reply: {"status":"OK","result":{"geometry":{"location":{"lat":..,"lng":..}}}}.
     */
    private static LatLng parseLatLng(String reply) {
        if (reply == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(reply);
            // Any status other than "OK", such as ZERO_RESULTS, yields null, and a missing status
            // counts as not OK.
            if (!"OK".equals(object.optString("status"))) {
                return null;
            }
            // getJSONObject throws a JSONException when any level is missing, and the catch turns
            // that into null.
            JSONObject location = object.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
            return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
        } catch (JSONException e) {
            Log.e(TAG, "details reply " + e.getMessage());
            return null;
        }
    }

    /**
     * Each search calls at most one of these, on the main thread, chosen by its mode.
     */
    public interface SearchGMapListener {
        void onNearbyResult(List<NearByGoogleData> list);

        void onPlacesResult(List<PlacesGoogleData> list);

        void onLatLngResult(LatLng latLng);
    }
}
