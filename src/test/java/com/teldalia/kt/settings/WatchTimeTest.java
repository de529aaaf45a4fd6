/*
 * Sets a T1601 watch's clock mode and time from the watch-time screen. It then checks what the
 * fake backend stored and what a reopened screen shows.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingWatchTimeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class WatchTimeTest extends SettingsTest {

    @Test
    public void setsTimeZoneAnd12HourModeAndShowsItOnReopening() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingWatchTimeActivity a = fromFunctionSettings(R.string.setting_watchtime, SettingWatchTimeActivity.class);
        click(a, R.id.settingtime_item_select);
        // The switch image changes at once on the click. The wait below then confirms the server's
        // stored timeMode separately.
        assertTrue(shows((ImageView) a.findViewById(R.id.settingtime_item_select), R.drawable.kaiguan_guan));
        waitFor("the 12-hour mode set", () -> "0".equals(serverSet(imei, "timeMode")));
        click(a, R.id.set_watchtime_time);
        pickTime(9, 45);
        save(a, R.string.setting_success);
        // The expected time is today's date in yyyyMMdd followed by the picked 9:45 with zero
        // seconds, written as 094500. The zone is the device's offset in the Z pattern.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Backend state is read only while holding its lock, because it may be updated from the
        // app's request threads.
        synchronized (BackEnd.state()) {
            assertEquals(today + "094500", BackEnd.state().watch(imei).obj("datetime").get("time").getAsString());
            assertEquals(new SimpleDateFormat("Z").format(new Date()), BackEnd.state().watch(imei).obj("datetime").get("zone").getAsString());
        }

        SettingWatchTimeActivity again = fromFunctionSettings(R.string.setting_watchtime, SettingWatchTimeActivity.class);
        assertTrue(shows((ImageView) again.findViewById(R.id.settingtime_item_select), R.drawable.kaiguan_guan));
    }
}
