/*
 * Base for the map tests. Every test runs on a mobile network, opens screens through AppTest and
 * inspects a map by reading its private markers list through reflection. openMap keeps the
 * controller in mapScreen so a test can drive the screen's lifecycle. tapWatch, menuButton and
 * drag act on the watch marker and the map views the way a user would.
 */
package com.teldalia.kt.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import backend.BackEnd;
import backend.State;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LocationAMapActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * The host part the map tests need beyond AppTest: a mobile network, touches on a map, and what a
 * map stand-in holds.
 */
public abstract class LocationBase extends AppTest {

    /**
     * Set by openMap, and null until a test calls it.
     */
    protected ActivityController<LocationAMapActivity> mapScreen;

    @Before
    public void setUpHost() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    protected static State.Watch watch(String imei) {
        return BackEnd.state().watch(imei);
    }

    /** The map screen as the home "loc" tile opens it, once the watch is on the map. */
    protected LocationAMapActivity openMap(String imei) {
        mapScreen = openFor(LocationAMapActivity.class, imei);
        LocationAMapActivity a = mapScreen.get();
        // Returns only once the watch's single marker is on the map, which tapWatch relies on.
        waitFor("the watch on the map", () -> markers(map(a)).size() == 1);
        return a;
    }

    /** The map of the map screen. */
    protected static AMap map(Activity a) {
        return map(a, R.id.location_mapview);
    }

    /** The map of the screen's map view with this id. */
    protected static AMap map(Activity a, int mapViewId) {
        return ((MapView) a.findViewById(mapViewId)).getMap();
    }

    /** Taps the watch's marker on the map screen, which opens the round menu. */
    protected void tapWatch(LocationAMapActivity a) {
        // Projects the first marker's coordinates to screen pixels and touches there. Idling the
        // looper lets the round menu show before the caller looks for it.
        Point p = map(a).getProjection().toScreenLocation(markers(map(a)).get(0).getPosition());
        touch(a.findViewById(R.id.location_mapview), p.x, p.y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the round menu at this index (0 monitor, 1 call, 2 voice, 3 correction). */
    protected static View menuButton(Activity a, int index) {
        // Menu buttons carry the id 100 plus their index. The assertion fails naming the index
        // instead of a later NullPointerException.
        View v = a.findViewById(100 + index);
        assertTrue("no round menu button " + index, v != null);
        return v;
    }

    /** Drags a map view by (dx, dy) pixels from (x, y). */
    protected static void drag(View mapView, float x, float y, float dx, float dy) {
        // Touches three points: the start, halfway and the end. drag(v, 200, 300, -100, 0) touches
        // (200,300), then (150,300), then (100,300).
        touch(mapView, x, y, x + dx / 2, y + dy / 2, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every marker the map holds. */
    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(AMap map) {
        // Reflection hands back the map's own list, not a copy, so the list shows later changes to
        // the map.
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
            // Any reflection failure becomes an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }
}
