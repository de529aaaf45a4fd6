/*
 * Helpers shared by the alert tests fall into three groups. Some seed the fake server's record of
 * a watch (safe areas, home and school places, alert times), others read copies of that record
 * back, and the rest drive the app's screens, dialogs and touch input under Robolectric. Every
 * edit or read of the server record locks BackEnd.state(), the object the other tests here lock
 * too. Reads hand out deep copies, so a test never holds a live entry. Screen helpers act on the
 * latest dialog shown or activity started, so they must be called in the order a user would act.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the alert tests: the app's dialogs and touches on its views. */
public abstract class AlertAppTest extends AppTest {

    /**
     * A new account with a watch of the model standing at 39.9 N 116.4 E, whose server keeps the
     * named safe area (switched on) around that point; logged in. Returns the watch's IMEI.
     */
    protected String loginWithArea(String productId, String name) {
        // The lambda fills in the new watch's server record; standing the watch at the square's
        // centre means the child starts inside the area.
        return loginWith(productId, w -> {
            w.moveTo(39.9, 116.4);
            JsonObject a = new JsonObject();
            a.addProperty("id", BackEnd.state().newId());
            a.addProperty("name", name);
            a.addProperty("enabled", true);
            a.addProperty("type", 0);
            JsonArray cors = new JsonArray();
            // Four [lat, lon] corners make a square 0.02° on a side around 39.9 N 116.4 E,
            // spanning 39.89 to 39.91 and 116.39 to 116.41. So 39.901 is inside it and 39.95 is
            // outside.
            double[][] pts = {{39.91, 116.39}, {39.91, 116.41}, {39.89, 116.41}, {39.89, 116.39}};
            for (double[] p : pts) {
                JsonArray c = new JsonArray();
                c.add(p[0]);
                c.add(p[1]);
                cors.add(c);
            }
            // The corner list is the area's single geometry; addAreaNorthOfTheFirst reads
            // geometries[0].coordinates, so this layout has to stay.
            JsonObject g = new JsonObject();
            g.addProperty("shape", "PG");
            g.add("coordinates", cors);
            JsonArray geo = new JsonArray();
            geo.add(g);
            a.add("geometries", geo);
            w.areas.add(a);
        });
    }

    /** A second safe area at the server: a copy of the watch's first one, 0.03° further north. */
    protected static void addAreaNorthOfTheFirst(String imei, String name) {
        // Holding the state lock keeps the copy and the append from interleaving with other code
        // that locks the same object.
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            // The deep copy keeps the edit below off the first area, and the new id keeps the two
            // entries apart.
            JsonObject area = w.areas.get(0).deepCopy();
            area.addProperty("id", BackEnd.state().newId());
            area.addProperty("name", name);
            // Only index 0, the latitude, of each corner moves. The square 39.89 to 39.91 becomes
            // 39.92 to 39.94, so the areas do not overlap and 39.95 is outside both.
            for (JsonElement c : area.getAsJsonArray("geometries").get(0).getAsJsonObject().getAsJsonArray("coordinates")) {
                c.getAsJsonArray().set(0, new JsonPrimitive(c.getAsJsonArray().get(0).getAsDouble() + 0.03));
            }
            w.areas.add(area);
        }
    }

    /**
     * What the three setting screens of the location alert leave on the server: a home at 39.90 N
     * and a school at 39.92 N (116.40 E), the four times, and the alert on (1) or off (0).
     */
    protected static void homeSchoolAndTimes(String imei, int enabled) {
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            // Type 1 takes the home values and type 2 the school values, and the type number also
            // serves as the order.
            for (int type = 1; type <= 2; type++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", BackEnd.state().newId());
                p.addProperty("type", type);
                p.addProperty("order", type);
                p.addProperty("name", type == 1 ? "Home" : "School");
                p.addProperty("imei", imei);
                // Both places are on the same meridian, 0.02° apart, so moving the watch from
                // 39.90 to 39.92 takes it from the first place to the second.
                p.addProperty("latitude", type == 1 ? 39.90 : 39.92);
                p.addProperty("longitude", 116.4);
                p.addProperty("address", type == 1 ? "Home street 1" : "School road 2");
                w.locInfos.add(p);
            }
            // Row type - 1 holds the start and end of time entry type as four-digit strings. All
            // four entries get the same enabled value.
            String[][] times = {{"0700", "1700"}, {"1700", "1700"}, {"1700", "1900"}, {"1700", "1700"}};
            for (int type = 1; type <= 4; type++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", BackEnd.state().newId());
                t.addProperty("type", type);
                t.addProperty("imei", imei);
                t.addProperty("enabled", enabled);
                t.addProperty("eachEnabled", 1);
                t.addProperty("weekType", "0111110");
                t.addProperty("startTime", times[type - 1][0]);
                t.addProperty("endTime", times[type - 1][1]);
                w.locTimes.add(t);
            }
        }
    }

    /** A copy of the entry of a list the server keeps for the watch whose field has this value, or null. */
    protected static JsonObject kept(String imei, Function<State.Watch, List<JsonObject>> list, String field, int value) {
        // The caller picks the list, for example w -> w.marks, and the first entry whose field
        // equals value wins. Every entry must carry the field, because a missing one makes get
        // return null and getAsInt then throws.
        synchronized (BackEnd.state()) {
            for (JsonObject o : list.apply(BackEnd.state().watch(imei))) {
                if (o.get(field).getAsInt() == value) {
                    // A copy is returned, so later server changes do not alter what the test
                    // holds.
                    return o.deepCopy();
                }
            }
            return null;
        }
    }

    /**
     * The map screen (of the given class) that the activity opened for a result: waits for the
     * address of the point it shows, saves it and hands the result back to the activity.
     */
    protected void pickOnMap(Activity from, Class<? extends Activity> mapScreen) {
        // This takes the next activity the source started for a result. The test fails if that
        // activity is not the expected map screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("opened " + started.intent.getComponent(), started.intent.getComponent().getClassName().equals(mapScreen.getName()));
        // The map screen is built from the very intent the source sent, so it receives the same
        // extras it would in the app.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(mapScreen, started.intent).setup();
        Activity map = c.get();
        TextView address = (TextView) map.findViewById(R.id.loc_posi_address);
        waitFor("the address of the point", () -> address.getText().length() > 0);
        // the map settles (camera moves end, their addresses come) before the user saves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The title bar's right button is the save, and the screen must finish as a result.
        click(map, R.id.ivTitleBtnRightText);
        assertTrue(map.isFinishing());
        // the point saved is the one whose address shows: the map's centre, where the marker is pinned
        LatLng shown = ((MapView) map.findViewById(R.id.amend_mapview)).getMap().getCameraPosition().target;
        // Only the latitude is compared, and only to within 0.001°.
        assertEquals(shown.latitude, shadowOf(map).getResultIntent().getDoubleExtra("lat", 0), 1e-3);
        c.pause().stop().destroy();
        // The map's result code and data are handed back under the original request, as the
        // source's onActivityResult would get them.
        shadowOf(from).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** The watch reports a new position; returns once every receiver of the app has heard of it. */
    protected void moveWatchAndWait(String imei, double lat, double lon) {
        // A one-element array lets the anonymous receiver count into a local that the lambda below
        // can read.
        final int[] heard = {0};
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        };
        // This probe is registered after the app's receivers. Its count rising is taken as the
        // sign that the broadcast for this move has been delivered.
        app.registerReceiver(last, new IntentFilter("com.teldalia.kt.trackerldpush"));
        BackEnd.moveWatch(imei, lat, lon);
        waitFor("the position", () -> heard[0] > 0);
        // Unregistering keeps probes from piling up across calls.
        app.unregisterReceiver(last);
    }

    /** The text of the notification the app posted last under the id, or null. */
    protected String notificationText(int id) {
        Notification n = notification(id);
        if (n == null) {
            return null;
        }
        // EXTRA_TEXT is used when present, otherwise the ticker text. With neither, String.valueOf
        // gives the string "null", not null.
        CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text != null ? text.toString() : String.valueOf(n.tickerText);
    }

    /**
     * The home screen, up with the background service it starts (the one that checks every
     * position the watch reports); the screens it opened on its own are passed over.
     */
    protected ActivityController<MainActivity> openHome() {
        // setup() takes the screen through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Services the home screen started are run here so position checks happen during the test.
        // Clearing the started list afterwards means later checks see only what the test itself
        // causes.
        runStartedServices();
        clearStarted();
        return main;
    }

    /** The dialog shown last, with the given view, and still showing. */
    protected static Dialog dialogWith(int id) {
        // Only the latest dialog is examined; an older one still on screen is not found.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        assertTrue("the dialog has no " + id, d.findViewById(id) != null);
        return d;
    }

    /** Types into the name dialog (MyDialog) and presses its OK. */
    protected static void enterName(String name) {
        Dialog d = dialogWith(R.id.edit_dialog_content);
        ((EditText) d.findViewById(R.id.edit_dialog_content)).setText(name);
        // The name dialog's OK shares its id with the two-button dialog's OK.
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
    }

    /** Presses OK (or cancel) of the two-button MyDialog shown last. */
    protected static void answerDialog(boolean ok) {
        Dialog d = dialogWith(R.id.hint_markerdrag_ok);
        // The two buttons keep the same ids in every such dialog, so this works on whichever one
        // is latest.
        d.findViewById(ok ? R.id.hint_markerdrag_ok : R.id.hint_markerdrag_cancel).performClick();
    }

    /** A square of side 2 * r drawn around the middle of the view. */
    protected static void drawSquare(View v, int r) {
        // The points go clockwise on screen from the top-left corner. For a 400 by 400 view and r
        // 100 they are (100,100), (200,100), (300,100), (300,200), (300,300), (200,300),
        // (100,300), (100,200).
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        touch(v, cx - r, cy - r, cx, cy - r, cx + r, cy - r, cx + r, cy, cx + r, cy + r, cx, cy + r, cx - r, cy + r, cx - r, cy);
    }

    /** A press held on the view's middle for longer than a long press. */
    protected static void longPress(View v) {
        // Both events share the down time, and the UP event comes 1000 ms later. Idling the main
        // looper for a second in between lets the view's long-press timer fire before the release.
        long down = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
    }
}
