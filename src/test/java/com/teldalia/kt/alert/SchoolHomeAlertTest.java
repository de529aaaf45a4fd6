package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.NewLocAlertActivity;
import com.teldalia.kt.loc.activity.NewLocAlertSetHomeActivity;
import com.teldalia.kt.loc.activity.NewLocAlertSetHomeInfoActivity;
import com.teldalia.kt.loc.activity.NewLocAlertSetHomeWiFiActivity;
import com.teldalia.kt.loc.activity.NewLocAlertSetSchoolActivity;
import com.teldalia.kt.loc.activity.NewLocAlertSetTimeActivity;
import com.teldalia.kt.loc.activity.NewLocationAlertAmapActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

/** Home and school places and the times of the location alert. */
public class SchoolHomeAlertTest extends AlertAppTest {

    private static JsonObject time(String imei, int type) {
        return kept(imei, w -> w.locTimes, "type", type);
    }

    private static JsonObject place(String imei, int type) {
        return kept(imei, w -> w.locInfos, "type", type);
    }

    /** Wi-Fi on, and one network found: HomeNet. */
    private void homeNetInRange() {
        ScanResult net = new ScanResult();
        net.SSID = "HomeNet";
        net.BSSID = "aa:bb:cc:dd:ee:01";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(net));
    }

    @Test
    public void setsTheSchoolOnTheMap() {
        String imei = loginWithWatch("V118");
        NewLocAlertActivity a = openFor(NewLocAlertActivity.class, imei).get();
        click(a, R.id.new_localert_item_school);
        NewLocAlertSetSchoolActivity school = startedActivity(NewLocAlertSetSchoolActivity.class);

        click(school, R.id.new_localert_item_set_school_info_rl);
        pickOnMap(school, NewLocationAlertAmapActivity.class);
        TextView picked = (TextView) school.findViewById(R.id.new_localert_item_set_school_info_etaddress);
        waitFor("the picked address", () -> picked.getText().length() > 0);
        String address = picked.getText().toString();
        click(school, R.id.ivTitleBtnRightText);

        waitFor("the school saved", () -> school.isFinishing());
        assertEquals(address, place(imei, 2).get("address").getAsString());
        TextView shown = (TextView) a.findViewById(R.id.new_localert_item_school_address);
        waitFor("the school on the summary", () -> shown.getText().toString().equals(address));
    }

    @Test
    public void setsTheHomeWithItsWifi() {
        String imei = loginWithWatch("V118");
        homeNetInRange();

        NewLocAlertActivity a = openFor(NewLocAlertActivity.class, imei).get();
        click(a, R.id.new_localert_item_home);
        NewLocAlertSetHomeActivity list = startedActivity(NewLocAlertSetHomeActivity.class);
        click(list, R.id.new_localert_sethome_list_add);
        NewLocAlertSetHomeInfoActivity info = startedActivity(NewLocAlertSetHomeInfoActivity.class);
        type(info, R.id.new_localert_item_set_home_info_name, "Grandma");

        click(info, R.id.new_localert_item_set_home_info_address_rl);
        pickOnMap(info, NewLocationAlertAmapActivity.class);
        click(info, R.id.new_localert_item_set_home_info_wifi_rl);
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        NewLocAlertSetHomeWiFiActivity w = Robolectric.buildActivity(NewLocAlertSetHomeWiFiActivity.class, started.intent).setup().get();
        ListView nets = (ListView) w.findViewById(R.id.new_localert_sethome_wifi_list);
        shadowOf(nets).performItemClick(0);
        click(w, R.id.ivTitleBtnRightText);
        shadowOf(info).receiveResult(started.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        TextView ssid = (TextView) info.findViewById(R.id.new_localert_item_set_home_info_wifiaddress);
        waitFor("the home Wi-Fi", () -> ssid.getText().toString().equals("HomeNet"));
        click(info, R.id.ivTitleBtnRightText);

        waitFor("the home saved", () -> info.isFinishing());
        JsonObject home = place(imei, 1);
        assertEquals("Grandma", home.get("name").getAsString());
        assertEquals("HomeNet", home.get("ssid").getAsString());
        assertEquals("aa:bb:cc:dd:ee:01", home.get("mac").getAsString());
        ListView homes = (ListView) list.findViewById(R.id.new_localert_sethome_list);
        waitFor("the home listed", () -> homes.getAdapter().getCount() == 1);
    }

    @Test
    public void aNetworkTappedOffIsNotSaved() {
        homeNetInRange();
        NewLocAlertSetHomeWiFiActivity w = Robolectric.buildActivity(NewLocAlertSetHomeWiFiActivity.class).setup().get();
        ListView nets = (ListView) w.findViewById(R.id.new_localert_sethome_wifi_list);
        shadowOf(nets).performItemClick(0);
        shadowOf(nets).performItemClick(0);
        click(w, R.id.ivTitleBtnRightText);

        assertEquals(w.getString(R.string.new_localert_set_homewifi_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
    }

    @Test
    public void renamedHomeStaysAHome() {
        String imei = loginWithWatch("V118");
        homeSchoolAndTimes(imei, 0);
        NewLocAlertActivity a = openFor(NewLocAlertActivity.class, imei).get();
        click(a, R.id.new_localert_item_home);
        NewLocAlertSetHomeActivity list = startedActivity(NewLocAlertSetHomeActivity.class);
        ListView homes = (ListView) list.findViewById(R.id.new_localert_sethome_list);
        waitFor("the home listed", () -> homes.getAdapter() != null && homes.getAdapter().getCount() == 1);
        shadowOf(homes).performItemClick(0);
        NewLocAlertSetHomeInfoActivity info = startedActivity(NewLocAlertSetHomeInfoActivity.class);
        type(info, R.id.new_localert_item_set_home_info_name, "Grandma");
        click(info, R.id.ivTitleBtnRightText);

        waitFor("the home saved", () -> info.isFinishing());
        assertEquals("Grandma", place(imei, 1).get("name").getAsString());
        waitFor("the home still listed", () -> homes.getAdapter().getCount() == 1);
    }

    @Test
    public void setsTheSchoolTimes() {
        String imei = loginWithWatch("V118");
        NewLocAlertActivity a = openFor(NewLocAlertActivity.class, imei).get();
        click(a, R.id.ivTitleBtnRightTText);
        NewLocAlertSetTimeActivity t = startedActivity(NewLocAlertSetTimeActivity.class);

        click(t, R.id.new_localert_set_time_inschool_am_rl);
        pickTime(7, 45);
        assertEquals("07:45", text(t, R.id.new_localert_set_time_inschool_am_time));
        click(t, R.id.new_localert_set_time_btn);

        waitFor("the times saved", () -> t.isFinishing());
        assertEquals("0745", time(imei, 1).get("startTime").getAsString());
        assertEquals("1700", time(imei, 1).get("endTime").getAsString());
        assertEquals("1900", time(imei, 3).get("endTime").getAsString());
        TextView shown = (TextView) a.findViewById(R.id.new_localert_alarm_inschool_time_am);
        waitFor("the time on the summary", () -> shown.getText().toString().equals("07:45"));
    }

    @Test
    public void theAlertTurnsOnOnlyWhenHomeSchoolAndTimesAreSet() {
        String imei = loginWithWatch("V118");
        ActivityController<NewLocAlertActivity> c = openFor(NewLocAlertActivity.class, imei);
        NewLocAlertActivity a = c.get();
        TextView state = (TextView) a.findViewById(R.id.new_localert_alarm_set_state);
        waitFor("the settings", () -> state.getText().toString().equals(a.getString(R.string.new_localert_set_btn_state)));
        click(a, R.id.new_localert_on_btn);
        assertEquals(a.getString(R.string.new_localert_tv_hint4), ShadowToast.getTextOfLatestToast());

        homeSchoolAndTimes(imei, 0);
        c.pause().stop().restart().resume();
        waitFor("all set", () -> state.getText().toString().equals(a.getString(R.string.new_localert_set_btn_hint1)));
        assertEquals("School road 2", text(a, R.id.new_localert_item_school_address));
        click(a, R.id.new_localert_on_btn);

        waitFor("the alert on", () -> state.getText().toString().equals(a.getString(R.string.new_localert_set_btn_hint2)));
        assertEquals(1, time(imei, 4).get("enabled").getAsInt());
    }
}
