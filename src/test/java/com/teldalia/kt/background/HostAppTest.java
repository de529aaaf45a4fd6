/*
 * Checks the app when it runs inside a host app (Utils.IS_SDK). A watch position and a voice
 * message each reach the host as a broadcast. With the app in the background, a switch-off warning
 * becomes a notification that opens the map screen.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import backend.BackEnd;

import com.teldalia.kt.loc.data.ChatBean;
import com.teldalia.kt.utils.SendBroadcasts;
import com.teldalia.kt.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class HostAppTest extends BackgroundTest {

    /**
     * IS_SDK is static, so it is reset after each test and does not leak into other tests.
     */
    @After
    public void standAlone() {
        Utils.IS_SDK = false;
    }

    /** Embedded in a host app, the app tells the host of each watch position and voice message; a warning opens the map. */
    @Test
    public void hostHearsOfPositionsAndVoiceMessages() throws Exception {
        String imei = loginWithWatch("V118");
        // Turned on only after the login, so the login itself runs as the standalone app.
        Utils.IS_SDK = true;
        // A thread-safe list, because the receiver appends while the waiting check reads.
        List<Intent> heard = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(SendBroadcasts.ACTION_SDK_WEARER_SCAN);
        filter.addAction(SendBroadcasts.ACTION_SDK_VOICE_RECEIVE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);

        BackEnd.moveWatch(imei, 39.91, 116.41);
        waitFor("the position", () -> heard.size() == 1);
        // The position arrives as a JSON string in the "msg" extra, with the watch as the first
        // entry of the "wearers" array.
        JSONObject at = new JSONObject(heard.get(0).getStringExtra("msg")).getJSONArray("wearers").getJSONObject(0);
        assertEquals(SendBroadcasts.ACTION_SDK_WEARER_SCAN, heard.get(0).getAction());
        assertEquals(imei, at.getString("imei"));
        assertEquals(39.91, at.getDouble("lat"), 1e-6);

        // A voice frame ("DF") of 12000 zero bytes; its arrival must produce the second broadcast,
        // carrying a ChatBean for this watch.
        BackEnd.watchSends(imei, "DF", new byte[12000], 3000);
        waitFor("the voice message", () -> heard.size() == 2);
        assertEquals(SendBroadcasts.ACTION_SDK_VOICE_RECEIVE, heard.get(1).getAction());
        assertEquals(imei, ((ChatBean) heard.get(1).getSerializableExtra("ChatBean")).getImei());

        leaveTheApp();
        BackEnd.watchSwitchedOff(imei);
        waitFor("the warning", () -> notification(0) != null);
        Notification n = notification(0);
        // The notification's saved intent must resolve to a declared activity, and that activity
        // must be the map screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertNotNull("opens " + open.getComponent(), app.getPackageManager().resolveActivity(open, 0));
        assertEquals("com.teldalia.kt.loc.activity.LocationAMapActivity", open.getComponent().getClassName());
    }
}
