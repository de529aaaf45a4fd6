package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonObject;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.LocationAMapActivity;
import com.teldalia.kt.utils.BleUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class BleScanTest extends BackgroundTest {

    /** BG6: the first position query of a run scans for the watches once; a watch in Bluetooth range gets the phone's own fix on the server. */
    @Test
    public void watchSeenNearbyGetsThePhonesPosition() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        phoneAt(39.95, 116.45);
        String name = uniqueName("1396");
        State.Account a = account(name, "pass123");
        String imei = imeiOf(name);
        watchOf(a, imei, "T1601", "Kid");
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).moveTo(39.9, 116.4);
        }
        LoveSdk.getLoveSdk().notifyEnabled = true; // as in a new process
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        Robolectric.buildActivity(LocationAMapActivity.class, new Intent(app, LocationAMapActivity.class).putExtra("imei", imei)).setup();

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

    /** The watch advertises its BLE name to every scan running now. */
    private static void advertise(String imei) {
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(watch).setName(BleUtils.getUartName(BleUtils.EncoderByMd5(imei)));
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(watch, -60, new byte[0]);
        }
    }

    private void phoneAt(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }
}
