package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.utils.SendBroadcasts;

import java.util.Locale;

import org.junit.Test;

public class BleScanTest extends BackgroundTest {

    /** The first position query of a run scans for the watches once; a watch in Bluetooth range gets the phone's own fix on the server. */
    @Test
    public void watchSeenNearbyGetsThePhonesPosition() {
        phoneFixReachesTheServer();
    }

    /** The same on a phone whose language writes decimal commas. */
    @Test
    public void phoneInGermanGetsItsPositionThrough() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            phoneFixReachesTheServer();
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The home key pressed on the map screen tells the Bluetooth part that the app now runs in the background. */
    @Test
    public void homeKeyOnTheMapTellsTheAppRunsInTheBackground() {
        State.Account a = accountWithWatch("T1601", w -> w.moveTo(39.9, 116.4));
        loginAs(a);
        openFor(LocationAMapActivity.class, imeiOf(a.loginName));
        shadowOf(app).clearBroadcastIntents();

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= SendBroadcasts.ACTION_BLE_RUN_BACKGROUND.equals(i.getAction()) && i.getBooleanExtra("enable", false);
        }
        assertTrue(told);
    }

    private void phoneFixReachesTheServer() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phoneAt(39.95, 116.45);
        State.Account a = accountWithWatch("T1601", w -> w.moveTo(39.9, 116.4));
        String imei = imeiOf(a.loginName);
        loginAs(a);
        openFor(LocationAMapActivity.class, imei);

        waitFor("the phone's fix on the server", () -> {
            advertise(imei);
            synchronized (BackEnd.state()) {
                return a.phoneLocation != null;
            }
        });
        JsonObject fix = a.phoneLocation;
        assertEquals(imei, fix.get("imei").getAsString());
        assertEquals(39.95, fix.get("latitude").getAsDouble(), 1e-5);
        assertEquals(116.45, fix.get("longitude").getAsDouble(), 1e-5);
        assertEquals(4, fix.get("mapType").getAsInt());
    }
}
