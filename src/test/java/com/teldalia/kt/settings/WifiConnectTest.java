/*
 * Drives the wifi-connection screen for a V118 watch. The phone's scan results are faked through
 * Robolectric's WifiManager shadow and fill a popup list. Picking a network fills in its name, and
 * saving stores ssid and password in the watch's wifiConnect object on the fake backend. A second
 * test checks that an empty name is refused with a toast and that nothing is stored.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingWifiConnectionActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WifiConnectTest extends SettingsTest {

    /** The phone lists the networks it sees; the one picked goes to the watch with its password. */
    @Test
    public void makesTheWatchJoinANetworkSeenByThePhone() {
        String imei = loginWithWatch("V118");
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        // Set before the screen opens, so the popup built from the scan holds this single network
        // at position 0.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(home));

        SettingWifiConnectionActivity a = fromFunctionSettings(R.string.setting_wificonnection, SettingWifiConnectionActivity.class);
        click(a, R.id.ic_wifi_showmore);
        // The list lives in a popup window, not in the activity's views, so it is reached through
        // the application shadow's latest popup.
        ListView networks = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wifiList);
        // performItemClick is given a real row view, built from the adapter for position 0.
        networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
        assertEquals("HomeNet", text(a, R.id.wifiName));
        type(a, R.id.wifiPassword, "secret88");
        save(a, R.string.setting_success);
        synchronized (BackEnd.state()) {
            JsonObject kept = BackEnd.state().watch(imei).obj("wifiConnect");
            assertEquals("HomeNet", kept.get("ssid").getAsString());
            assertEquals("secret88", kept.get("password").getAsString());
        }

        // A fresh instance still shows HomeNet, so the saved name outlives the screen it was
        // entered on.
        SettingWifiConnectionActivity again = Robolectric.buildActivity(SettingWifiConnectionActivity.class).setup().get();
        assertEquals("HomeNet", text(again, R.id.wifiName));
    }

    /** No network name: nothing goes to the watch. */
    @Test
    public void refusesAnEmptyNetworkName() {
        String imei = loginWithWatch("V118");
        SettingWifiConnectionActivity a = Robolectric.buildActivity(SettingWifiConnectionActivity.class).setup().get();
        type(a, R.id.wifiName, "");
        click(a, R.id.ivTitleBtnRightText);
        // The save fails before any request: the screen stays open and the watch has no
        // wifiConnect object.
        assertEquals(a.getString(R.string.save_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("wifiConnect"));
        }
    }
}
