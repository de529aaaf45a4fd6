/*
 * Tests the T1601 silence-time screen, whose periods the backend keeps as "forbid". The first test
 * adds a period, moves its start, saves, and reopens after dropping the app's cache. The second
 * test seeds a Monday-to-Friday period and switches it off. It checks that the stored entry is
 * disabled but keeps its week.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.SettingQuietTimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QuietTimeTest extends SettingsTest {

    /** T1601: "silence time", weekly periods (S_FORBID_RANGE). */
    @Test
    public void addsAClassTimeAndReadsItBack() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingQuietTimeActivity a = fromFunctionSettings(R.string.setting_silencetime, SettingQuietTimeActivity.class);
        TextView hint = (TextView) a.findViewById(R.id.set_quiettime_hint);
        // This hint text appears once the screen has loaded its periods from the server.
        waitFor("the periods", () -> a.getString(R.string.set_silence_hint3).equals(hint.getText().toString()));
        ((View) hint.getParent()).performClick();
        ListView periods = (ListView) a.findViewById(R.id.set_quiettime_list);
        View row = periods.getAdapter().getView(0, null, periods);
        row.findViewById(R.id.quiettime_item_start).performClick();
        // Only the start is picked, so the end keeps the new row's default of 16:00, as the check
        // below shows.
        pickTime(21, 30);
        click(a, R.id.ivTitleBtnRightText);
        waitFor("the watch's answer", () -> a.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackEnd.state()) {
            // The stored range is start then end with no separators: 21:30 and 16:00 give
            // "21301600".
            assertTrue(BackEnd.state().watch(imei).data.get("forbid").toString().contains("21301600"));
        }

        a.finish();
        // Drops the cached periods for this watch, so the reopened screen reads them from the
        // server.
        LoveSdk.getLoveSdk().quietTimeMap.remove(imei);
        SettingQuietTimeActivity again = Robolectric.buildActivity(SettingQuietTimeActivity.class).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.set_quiettime_list);
        // One period gives a count of 2, just as the single seeded period does in the next test,
        // so the list has one extra row.
        waitFor("the periods from the server", () -> shown.getAdapter().getCount() == 2);
        View first = shown.getAdapter().getView(0, null, shown);
        assertEquals("21:30", text(first, R.id.quiettime_item_start));
        assertEquals("16:00", text(first, R.id.quiettime_item_end));
    }

    /** T1601: a quiet time kept for Monday to Friday is switched off; the watch keeps it for those days. */
    @Test
    public void switchingAWeekdayPeriodOffKeepsItsDays() {
        String imei = loginWith("T1601", w -> {
            w.sVer = "T1601_sv30_1";
            w.data.put("forbid", JsonParser.parseString(
                    "{\"mrs\":[{\"no\":0,\"enabled\":true,\"range\":\"08001600\",\"week\":\"1111100\"}]}"));
        });
        SettingQuietTimeActivity a = fromFunctionSettings(R.string.setting_silencetime, SettingQuietTimeActivity.class);
        ListView periods = (ListView) a.findViewById(R.id.set_quiettime_list);
        waitFor("the period from the server", () -> periods.getAdapter().getCount() == 2);
        // Switching off goes to the watch at once, with no save button, and the test waits for its
        // toast.
        periods.getAdapter().getView(0, null, periods).findViewById(R.id.quiettime_item_select).performClick();
        waitFor("the watch's answer", () -> a.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackEnd.state()) {
            JsonObject kept = BackEnd.state().watch(imei).obj("forbid").getAsJsonArray("mrs").get(0).getAsJsonObject();
            assertFalse(kept.get("enabled").getAsBoolean());
            // The week is kept as it was, so turning the period off does not clear its days.
            assertEquals("1111100", kept.get("week").getAsString());
        }
    }
}
