/*
 * Checks the Bluetooth scan started by the map screen. When the watch is in range, the app reports
 * the phone's own position for that watch to the server.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.loc.activity.LocationAMapActivity;

import org.junit.Test;

public class BleScanTest extends BackgroundTest {

    /** The first position query of a run scans for the watches once; a watch in Bluetooth range gets the phone's own fix on the server. */
    @Test
    public void watchSeenNearbyGetsThePhonesPosition() {
        // The scan runs only on a device with Bluetooth LE that is switched on, so both are faked
        // before the app starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phoneAt(39.95, 116.45);
        // The watch is placed somewhere other than the phone, so the fix on the server can only be
        // the phone's position (39.95, 116.45).
        State.Account a = accountWithWatch("T1601", w -> w.moveTo(39.9, 116.4));
        String imei = imeiOf(a.loginName);
        loginAs(a);
        openFor(LocationAMapActivity.class, imei);

        // The watch advertises again on each poll, so a scan that starts late still sees it. The
        // result is read under the state lock because the server writes phoneLocation.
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
