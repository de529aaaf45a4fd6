/*
 * Robolectric is given the Bluetooth LE feature and an enabled adapter before login. The home
 * screen's Bluetooth tile then switches the anti-lost on for the watch and opens the radar screen.
 * The child view appears while advertisements for the watch arrive and disappears once they stop,
 * after which the warning dialog is expected.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.ActivityShowBleInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth anti-lost, on the phone's Bluetooth LE (Robolectric's adapter). */
public class BleAntiLostTest extends AlertAppTest {

    @Test
    public void theTileTurnsTheAntiLostOnAndWarnsWhenTheChildIsOutOfRange() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        String imei = loginWithWatch("T1601");
        MainActivity home = openHome().get();
        clickTile(home, R.string.setting_bluetooth);
        assertTrue(LoveSdk.getLoveSdk().isBleEnabled(imei));
        assertEquals(app.getString(R.string.set_hint_blu_on), ShadowToast.getTextOfLatestToast());
        ActivityShowBleInfo radar = startedActivity(ActivityShowBleInfo.class);
        View child = radar.findViewById(R.id.id_iv_child);

        waitFor("the child in range", () -> {
            // Advertising inside the condition repeats it on every check, until the child shows.
            advertise(imei);
            return child.getVisibility() == View.VISIBLE;
        });
        assertEquals(String.format(app.getString(R.string.blu_connect_suess), "Kid"), ShadowToast.getTextOfLatestToast());

        // Nothing advertises any more, so this wait lasts until the child drops out of range.
        waitFor("the child out of range", () -> child.getVisibility() != View.VISIBLE);
        String warning = String.format(app.getString(R.string.blu_notify_dis), "Kid");
        waitFor("the warning", () -> warning.equals(dialogText(R.id.confirm_message)));
    }
}
