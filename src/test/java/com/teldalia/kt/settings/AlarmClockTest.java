/*
 * Drives the alarm-clock screen end to end against the fake backend and checks the alarm list it
 * stores. The first test sets one alarm through the UI and reads the backend's "ars" object. It
 * then drops the app's cached copy and reopens the screen, so the alarm has to come back from the
 * server. The second test seeds two alarms on the server and checks that the screen refuses to
 * save when two alarms share a time.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.RemindSettingActivity;
import com.teldalia.kt.loc.activity.SettingAlarmRingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmClockTest extends SettingsTest {

    @Test
    public void setsAnAlarmClockAndReadsItBack() {
        // The software string decides which setting rows and screens the app offers for the watch.
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        // Opens the alarm screen the way a user would, from its row in the remind-settings list.
        SettingAlarmRingActivity a = openFromList(RemindSettingActivity.class, R.id.remind_set_list, R.string.set_alarm_title, SettingAlarmRingActivity.class).get();
        ListView alarms = (ListView) a.findViewById(R.id.set_quiettime_list);
        // getView with a null convertView builds a new row from the adapter's current data.
        View row = alarms.getAdapter().getView(0, null, alarms);
        row.findViewById(R.id.quiettime_item_start).performClick();
        pickTime(7, 15);
        // Fetched again because the picked time changed the data, so the earlier row view would
        // show old values.
        row = alarms.getAdapter().getView(0, null, alarms);
        row.findViewById(R.id.quiettime_item_select).performClick();
        row.findViewById(R.id.quiettime_week_rl).performClick();
        // The day picker is the latest dialog, and clicking item 5 changes the week that the save
        // sends.
        ListView days = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        days.performItemClick(days.getAdapter().getView(5, null, days), 5, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist_ok).performClick();
        ((View) a.findViewById(R.id.set_quiettime_hint).getParent()).performClick();
        save(a, R.string.setting_success);
        synchronized (BackEnd.state()) {
            // The reads hold the lock on the state object so they do not interleave with request
            // handling that changes it.
            assertEquals(2, BackEnd.state().watch(imei).obj("ars").getAsJsonArray("ars").size());
            JsonObject ring = BackEnd.state().watch(imei).obj("ars").getAsJsonArray("ars").get(0).getAsJsonObject();
            assertEquals("0715", ring.get("time").getAsString());
            // This is the week string the test expects after item 5 of the day dialog was clicked.
            assertEquals("1111110", ring.get("week").getAsString());
            assertTrue(ring.get("enabled").getAsBoolean());
        }

        // Removes the app's cached alarms for this watch, so the reopened screen must load them
        // from the server.
        LoveSdk.getLoveSdk().alarmRingMap.remove(imei);
        SettingAlarmRingActivity again = Robolectric.buildActivity(SettingAlarmRingActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.set_quiettime_list);
        // The server load is asynchronous, so the test polls until the first row shows the saved
        // time.
        waitFor("the alarm from the server", () -> "07:15".equals(
                text(shown.getAdapter().getView(0, null, shown), R.id.quiettime_item_start)));
        View first = shown.getAdapter().getView(0, null, shown);
        assertTrue(shows((android.widget.ImageView) first.findViewById(R.id.quiettime_item_select), R.drawable.kaiguan_kai));
    }

    @Test
    public void twoAlarmsAtTheSameTimeAreNotSent() {
        // Seeds two enabled alarms, at 0700 and at 0800, before login, so the screen starts with
        // both.
        String imei = loginWith("T1601", w -> {
            w.sVer = "T1601_sv30_1";
            w.data.put("ars", JsonParser.parseString("{\"ars\":[{\"time\":\"0700\",\"week\":\"1111100\",\"enabled\":true},"
                    + "{\"time\":\"0800\",\"week\":\"1111100\",\"enabled\":true}]}"));
        });
        SettingAlarmRingActivity a = Robolectric.buildActivity(SettingAlarmRingActivity.class).setup().get();
        ListView alarms = (ListView) a.findViewById(R.id.set_quiettime_list);
        // Footer views count in the adapter but are not alarms, so they are subtracted before
        // comparing with the two seeded entries.
        waitFor("the alarms from the server", () -> alarms.getAdapter().getCount() - alarms.getFooterViewsCount() == 2);
        alarms.getAdapter().getView(1, null, alarms).findViewById(R.id.quiettime_item_start).performClick();
        // The second alarm is moved to 07:00, the same time as the first.
        pickTime(7, 0);
        click(a, R.id.ivTitleBtnRightText);
        // The refusal is shown as a toast, and the server copy below still holds 0800, which shows
        // nothing was sent.
        assertEquals(a.getString(R.string.set_alarm_hint2), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals("0800", BackEnd.state().watch(imei).obj("ars").getAsJsonArray("ars").get(1).getAsJsonObject().get("time").getAsString());
        }
    }
}
