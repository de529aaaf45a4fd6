/*
 * Drives the map screen, and the screens it opens, against the back end. The tests cover showing
 * the watch, the phone and every device, the Google map when chosen, locating on demand,
 * correcting a position, calling, asking for a missing number, navigation and photo locations.
 * Most tests log in, open the map with openMap and act through taps and the watch marker's round
 * menu. They then check markers, labels, started intents and the commands the back end received.
 * Back-end state is read and changed only under synchronized (BackEnd.state()).
 */
package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackEnd;
import backend.State;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.android.gms.maps.GoogleMap;
import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.AmendAMapActivity;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.loc.activity.LocationGMapActivity;
import com.teldalia.kt.loc.activity.NaviActivity;
import com.teldalia.kt.loc.activity.PhotoLocActivity;
import com.teldalia.kt.loc.activity.PhotoLocBrowserActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The map screen and what it opens. */
public class MapTest extends LocationBase {

    /**
     * Keeps the map's marker order, so equals() checks both the points and that no other marker is
     * present.
     */
    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> list = new ArrayList<>();
        for (Marker m : markers) {
            list.add(m.getPosition());
        }
        return list;
    }

    @Test
    public void showsTheWatchThePhoneAndAllDevices() {
        // One account with two watches, each moved to its own point, and the phone at a third
        // point, so the three views show distinct positions.
        phoneAt(39.95, 116.30);
        String name = uniqueName("1391");
        State.Account acc = account(name, "pass123");
        String kid = imeiOf(uniqueName(""));
        String other = imeiOf(uniqueName(""));
        watchOf(acc, kid, "KT04", "Kid");
        watchOf(acc, other, "KT04", "Ann");
        BackEnd.moveWatch(kid, 39.91, 116.41);
        BackEnd.moveWatch(other, 39.92, 116.42);
        loginAs(acc);

        LocationAMapActivity a = openMap(kid);
        // At first the opened watch's marker is the only one on the map.
        assertEquals(new LatLng(39.91, 116.41), markers(map(a)).get(0).getPosition());
        assertEquals("Kid", text(a, R.id.position_title_text));
        assertTrue(text(a, R.id.loc_loctype_name).startsWith("Kid"));
        assertEquals("39.910000, 116.410000", text(a, R.id.loc_loctype_address));
        // the map takes the screen's main share; the child's name and address show on it
        assertTrue(a.findViewById(R.id.location_mapview).getHeight() > a.getWindow().getDecorView().getHeight() / 2);
        assertTrue(a.findViewById(R.id.loc_loctype_address).isShown());

        click(a, R.id.person_ll);
        waitFor("the phone", () -> positions(markers(map(a))).equals(java.util.Arrays.asList(new LatLng(39.95, 116.30))));
        // Tapping person_ll leaves only the phone's marker, labelled with message_my_my.
        assertTrue(text(a, R.id.loc_loctype_name).startsWith(app.getString(R.string.message_my_my)));

        click(a, R.id.child_and_person_rl);
        // child_and_person_rl shows all three: both watches and the phone.
        waitFor("all devices", () -> markers(map(a)).size() == 3);
        assertTrue(positions(markers(map(a))).containsAll(java.util.Arrays.asList(
                new LatLng(39.91, 116.41), new LatLng(39.92, 116.42), new LatLng(39.95, 116.30))));
    }

    @Test
    public void showsTheWatchOnTheGoogleMapWhenChosen() {
        loginWith("KT04", w -> w.moveTo(39.91, 116.41));
        // With key_maptype set to 1, the loc tile opens LocationGMapActivity. The finally block
        // writes 0 back so a failing assertion does not leave later tests on the Google map.
        Utils.setSharedPreferencesAll(app, 1, "key_maptype", SocketManager.loginMethod);
        try {
            clickTile(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.function_loc);
            LocationGMapActivity g = startedActivity(LocationGMapActivity.class);
            // The Google MapView is the first child of gatl_MapRoot.
            GoogleMap map = ((com.google.android.gms.maps.MapView) ((android.view.ViewGroup) g.findViewById(R.id.gatl_MapRoot)).getChildAt(0)).getMap();
            waitFor("the watch on the Google map", () -> markers(map).size() == 1);
            assertEquals(new com.google.android.gms.maps.model.LatLng(39.91, 116.41), markers(map).get(0).getPosition());
        } finally {
            Utils.setSharedPreferencesAll(app, 0, "key_maptype", SocketManager.loginMethod);
        }
    }

    /** With the Google map chosen, the user opens the map before any position of the watch has come and taps "Me": the map shows the phone. */
    @Test
    public void showsThePhoneOnTheGoogleMapBeforeTheWatchHasAPosition() {
        phoneAt(39.95, 116.30);
        String imei = loginWithWatch("KT04");
        Utils.setSharedPreferencesAll(app, 1, "key_maptype", SocketManager.loginMethod);
        try {
            clickTile(Robolectric.buildActivity(MainActivity.class).setup().get(), R.string.function_loc);
            LocationGMapActivity g;
            synchronized (BackEnd.state()) { // the back end answers nothing meanwhile
                // Dropping this watch's cached last position means the screen opens with none.
                // "Me" is tapped before the lock is released.
                LoveSdk.getLoveSdk().leastTrackerDataMap.remove(imei);
                g = startedActivity(LocationGMapActivity.class);
                click(g, R.id.person_ll);
            }
            GoogleMap map = ((com.google.android.gms.maps.MapView) ((android.view.ViewGroup) g.findViewById(R.id.gatl_MapRoot)).getChildAt(0)).getMap();
            // Only the phone's marker may show.
            waitFor("the phone on the Google map", () -> markers(map).size() == 1
                    && new com.google.android.gms.maps.model.LatLng(39.95, 116.30).equals(markers(map).get(0).getPosition()));
        } finally {
            Utils.setSharedPreferencesAll(app, 0, "key_maptype", SocketManager.loginMethod);
        }
    }

    @Test
    public void locatesTheWatchNow() {
        String imei = loginWithWatch("KT04");
        LocationAMapActivity a = openMap(imei);
        synchronized (BackEnd.state()) {
            // The watch moves at the server before the update is asked for, so the new place can
            // only come from a fresh locate.
            watch(imei).moveTo(39.93, 116.45);
        }
        click(a, R.id.location_update_rl);
        waitFor("the watch at its new place", () -> positions(markers(map(a))).equals(java.util.Arrays.asList(new LatLng(39.93, 116.45))));
        waitFor("its address", () -> text(a, R.id.loc_loctype_address).equals("39.930000, 116.450000"));
        synchronized (BackEnd.state()) {
            // The locate command the server received must begin with kt*cxwz* followed by this
            // imei.
            assertTrue(watch(imei).obj("cmd-cxwz").get("text").getAsString().startsWith("kt*cxwz*" + imei));
        }
    }

    @Test
    public void correctsAWrongWifiPosition() {
        // The watch logs in with locType 2, so the round menu offers the correction button at
        // index 3, which stays hidden for the default login.
        String imei = loginWith("KT04", w -> w.locType = 2);
        LocationAMapActivity a = openMap(imei);
        tapWatch(a);
        menuButton(a, 3).performClick();
        // The intent is taken from the for-result start so that the correction's answer can be
        // delivered back through receiveResult.
        Intent amend = shadowOf(a).getNextStartedActivityForResult().intent;
        AmendAMapActivity m = Robolectric.buildActivity(AmendAMapActivity.class, amend).setup().get();
        // A second of idling lets the correction map settle before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drags 100 pixels left from (200, 300). The marker's new place is read back rather than
        // computed.
        drag(m.findViewById(R.id.amend_mapview), 200, 300, -100, 0);
        LatLng chosen = markers(map(m, R.id.amend_mapview)).get(0).getPosition();

        save(m, R.string.amend_loc_success);
        synchronized (BackEnd.state()) {
            // The server's position must equal the chosen point to within 1e-9 degrees, and one
            // wifi entry must be recorded.
            assertEquals(chosen.latitude, watch(imei).lat, 1e-9);
            assertEquals(chosen.longitude, watch(imei).lon, 1e-9);
            assertEquals(1, watch(imei).obj("wifiLocation").getAsJsonArray("wifis").size());
        }
        shadowOf(a).receiveResult(amend, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the result comes back, the map shows only the corrected position.
        assertEquals(java.util.Arrays.asList(chosen), positions(markers(map(a))));
    }

    @Test
    public void correctionIsOfferedOnlyForAWifiFix() {
        String imei = loginWithWatch("KT04");
        LocationAMapActivity a = openMap(imei);
        tapWatch(a);
        // A watch with the default location type gets the call button but no visible correction
        // button.
        assertEquals(View.VISIBLE, menuButton(a, 1).getVisibility());
        assertNotEquals(View.VISIBLE, menuButton(a, 3).getVisibility());
    }

    @Test
    public void callsTheWatch() {
        String imei = loginWithWatch("KT04");
        LocationAMapActivity a = openMap(imei);
        tapWatch(a);
        menuButton(a, 1).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        synchronized (BackEnd.state()) {
            // The dial intent uses ACTION_DIAL with the watch's number from the server, read under
            // the lock.
            assertEquals("tel:" + watch(imei).mobile, dial.getDataString());
        }
    }

    @Test
    public void asksForAnUnknownWatchNumberAndSavesIt() {
        // With an empty mobile, the call button asks for the number in a dialog instead of
        // dialling.
        String imei = loginWith("KT04", w -> w.mobile = "");
        LocationAMapActivity a = openMap(imei);
        tapWatch(a);
        menuButton(a, 1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText number = (EditText) d.findViewById(R.id.edit_dialog_content);

        // OK with the field empty shows amend_phonenum_hint. A value containing # shows
        // position_editname_hint and keeps the dialog open, while the all-digit number closes it.
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
        assertEquals(app.getString(R.string.amend_phonenum_hint), ShadowToast.getTextOfLatestToast());
        number.setText("139#123");
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
        assertEquals(app.getString(R.string.position_editname_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        number.setText("13912345678");
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
        assertFalse(d.isShowing());
        // The number reaches the server asynchronously, so the check polls, taking the lock on
        // each try.
        waitFor("the number kept", () -> {
            synchronized (BackEnd.state()) {
                return "13912345678".equals(watch(imei).mobile);
            }
        });
    }

    @Test
    public void navigatesToTheChild() {
        phoneAt(39.95, 116.30);
        // Marking the default locale as available lets the text-to-speech engine start on the
        // navigation screen.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        String imei = loginWith("V118", w -> w.moveTo(39.90, 116.40));
        LocationAMapActivity a = openMap(imei);
        // Showing the phone first obtains its fix, the start of the route, before switching back
        // to the child.
        click(a, R.id.person_ll);
        waitFor("the phone's fix", () -> positions(markers(map(a))).equals(java.util.Arrays.asList(new LatLng(39.95, 116.30))));
        click(a, R.id.child_ll);

        // On this watch the camera button opens the navigation dialog, and choosing walking gives
        // naviType 0.
        click(a, R.id.btn_location_camera);
        ShadowDialog.getLatestDialog().findViewById(R.id.navi_walk_tv).performClick();
        NaviActivity n = startedActivity(NaviActivity.class);
        // The route runs from the phone's position to the watch's.
        assertArrayEquals(new double[]{39.95, 116.30}, n.getIntent().getDoubleArrayExtra("startPosition"), 1e-9);
        assertArrayEquals(new double[]{39.90, 116.40}, n.getIntent().getDoubleArrayExtra("endPosition"), 1e-9);
        assertEquals(0, n.getIntent().getIntExtra("naviType", -1));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not start the engine, so its init callback is called by hand with
        // SUCCESS. Three seconds of idling let the announcement be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The expected distance comes from the same AMapUtils call, rounded to whole metres.
        float metres = com.amap.api.maps.AMapUtils.calculateLineDistance(new LatLng(39.95, 116.30), new LatLng(39.90, 116.40));
        assertEquals("Navigation started, the destination is " + Math.round(metres) + " metres away", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void takesAndBrowsesPhotoLocations() {
        String imei = loginWithWatch("T1601");
        LocationAMapActivity a = openMap(imei);
        click(a, R.id.btn_location_camera);
        PhotoLocActivity onOff = startedActivity(PhotoLocActivity.class);
        // Turns photo location on, then finishes that screen and pauses and resumes the map before
        // the camera button is used again.
        click(onOff, R.id.photo_loc_onoff);
        assertEquals(app.getString(R.string.operation_succ), ShadowToast.getTextOfLatestToast());
        onOff.finish();
        mapScreen.pause().resume();

        click(a, R.id.btn_location_camera);
        PopupWindow types = shadowOf(app).getLatestPopupWindow();
        types.getContentView().findViewById(R.id.camera_loc_silent).performClick();
        waitFor("the unread photo", () -> a.findViewById(R.id.iv_loc_camera_unread).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.camera_loc_send_hint), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            // The photo command sent for the silent type must end in *1*3*.
            assertTrue(watch(imei).obj("cmd-pzdw").get("text").getAsString().endsWith("*1*3*"));
        }

        click(a, R.id.camera_loc_photo);
        PhotoLocBrowserActivity b = startedActivity(PhotoLocBrowserActivity.class);
        ListView photos = (ListView) b.findViewById(R.id.photo_loc_list);
        // The adapter is set only once the photo list loads, so it can be null at first.
        waitFor("the photo in the list", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, b.findViewById(R.id.photo_loc_pic).getVisibility());
    }

    @Test
    public void tellsWhenTheWatchIsOfflineOnLocating() {
        String imei = loginWithWatch("KT04");
        LocationAMapActivity a = openMap(imei);
        synchronized (BackEnd.state()) {
            // The watch is taken offline only after the map opened, so the first locate succeeded
            // and only the update is refused. The progress indicator must be hidden afterwards.
            watch(imei).online = false;
        }
        click(a, R.id.location_update_rl);
        String offline = String.format(app.getString(R.string.not_online), "Kid");
        waitFor("the offline notice", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.location_loctype_progress).getVisibility());
    }
}
