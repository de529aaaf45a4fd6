package com.teldalia.kt.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.LocationAMapActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host part the map jobs need beyond AppTest: a network that reports its type name as a
 * phone's does, the phone's own position fix, touches on a map, and what a map stand-in holds.
 */
public abstract class LocationBase extends AppTest {

    protected ActivityController<LocationAMapActivity> mapScreen;

    @Before
    public void setUpHost() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The phone's own GPS fix. */
    protected void phoneAt(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Logs in with a new account and one watch, set up as given on the back end first; returns its IMEI. */
    protected String loginWith(String productId, java.util.function.Consumer<State.Watch> setUp) {
        String name = uniqueName("1391");
        State.Account a = account(name, "pass123");
        String imei = String.valueOf(861000000000000L + Math.abs(name.hashCode()) % 100000000000L);
        watchOf(a, imei, productId, "Kid");
        synchronized (BackEnd.state()) {
            setUp.accept(BackEnd.state().watch(imei));
        }
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        return imei;
    }

    protected static State.Watch watch(String imei) {
        return BackEnd.state().watch(imei);
    }

    /** The map screen as the home "loc" tile opens it, once the watch is on the map. */
    protected LocationAMapActivity openMap(String imei) {
        mapScreen = Robolectric.buildActivity(LocationAMapActivity.class,
                new Intent(app, LocationAMapActivity.class).putExtra("imei", imei)).setup();
        LocationAMapActivity a = mapScreen.get();
        waitFor("the watch on the map", () -> markers(map(a)).size() == 1);
        return a;
    }

    protected static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.location_mapview)).getMap();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the watch's marker on the map screen, which opens the round menu. */
    protected void tapWatch(LocationAMapActivity a) {
        Point p = map(a).getProjection().toScreenLocation(markers(map(a)).get(0).getPosition());
        View v = a.findViewById(R.id.location_mapview);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the round menu at this index (0 monitor, 1 call, 2 voice, 3 correction). */
    protected static View menuButton(Activity a, int index) {
        View v = a.findViewById(100 + index);
        assertTrue("no round menu button " + index, v != null);
        return v;
    }

    /** Drags a map view by (dx, dy) pixels from (x, y). */
    protected static void drag(View mapView, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every marker the map holds. */
    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(AMap map) {
        return (List<Marker>) field(AMap.class, map, "markers");
    }

    /** Every marker the Google map holds. */
    @SuppressWarnings("unchecked")
    protected static List<com.google.android.gms.maps.model.Marker> markers(GoogleMap map) {
        return (List<com.google.android.gms.maps.model.Marker>) field(GoogleMap.class, map, "markers");
    }

    private static Object field(Class<?> type, Object o, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
