// Stand-in for the AMap search SDK class of this name: no geocoding service can be had here, so a point's address is its coordinates, its city and province those of the nearest of a few known cities within 60 km (a municipality, as in the SDK, by its province with an empty city), and a name finds nothing; answers come on the main thread with the SDK's success code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Locale;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;

    // province, city ("" for a municipality), latitude, longitude of the cities this stand-in knows
    private static final String[][] CITIES = {
            {"北京市", "", "39.9042", "116.4074"},
            {"天津市", "", "39.3434", "117.3616"},
            {"上海市", "", "31.2304", "121.4737"},
            {"重庆市", "", "29.5630", "106.5516"},
            {"浙江省", "杭州市", "30.2741", "120.1551"},
            {"浙江省", "宁波市", "29.8683", "121.5440"},
            {"广东省", "广州市", "23.1291", "113.2644"},
            {"广东省", "深圳市", "22.5431", "114.0579"},
            {"香港特别行政区", "", "22.3193", "114.1694"},
            {"澳门特别行政区", "", "22.1987", "113.5439"},
    };
    private static final double REACH_KM = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query's point is only placed among the few known cities here; the SDK's reverse
     * geocoding looks the point up on its service instead, which also fills the fields left empty
     * here.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        String address = String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude());
        String[] near = nearestCity(point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(address,
                near != null ? near[0] : "", near != null ? near[1] : ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final GeocodeResult result = new GeocodeResult(new ArrayList<GeocodeAddress>());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    /**
     * {province, city, latitude, longitude} of the nearest known city within reach, or null; the
     * back-end stand-in's geocode answer uses it too.
     */
    public static String[] nearestCity(double lat, double lon) {
        String[] best = null;
        double bestKm = REACH_KM;
        for (String[] c : CITIES) {
            // Distances use a flat approximation: the longitude gap is scaled by the cosine of the
            // query latitude, and 6371 km is the Earth's radius. Since bestKm starts at REACH_KM
            // and the test is <=, a city exactly 60 km away still counts, and a tie goes to the
            // later row.
            double dLat = Math.toRadians(Double.parseDouble(c[2]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(c[3]) - lon) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best;
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
