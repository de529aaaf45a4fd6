/*
 * Checks the watch-upgrade row of the more screen against the firmware the fake backend publishes
 * for a model. When the published version code is newer, there is a red dot and the details are
 * shown. When the codes are equal, neither appears. The first test publishes firmware for the V116
 * model only. The second test relies on V118 watches being up to date.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.view.View;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.GetMoreActivity3;
import com.teldalia.kt.loc.activity.WatchUpgradeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WatchUpgradeTest extends SettingsTest {

    @Test
    public void showsTheNewerFirmwareOfTheWatch() {
        // published for the V116 only, so that the other tests' V118 watches stay up to date
        JsonObject fw = new JsonObject();
        // Code 81 is set against the watch's V116_sv80_1, so this firmware counts as newer. The
        // details screen then shows both version names.
        fw.addProperty("versionCode", 81);
        fw.addProperty("versionName", "V116_sv81_1");
        fw.addProperty("description", "Longer battery life");
        fw.addProperty("publishedTime", 1700000000000L);
        synchronized (BackEnd.state()) {
            // Published before login, so the firmware check started by the more screen finds it.
            BackEnd.state().firmware.put("V116", fw);
        }
        loginWithWatch("V116", "V116_sv80_1");
        GetMoreActivity3 more = Robolectric.buildActivity(GetMoreActivity3.class).setup().get();
        waitFor("the red dot", () -> row(more, R.id.getmore3_list, R.string.watch_upgrade)
                .findViewById(R.id.getmore3_item_unread).getVisibility() == View.VISIBLE);

        clickRow(more, R.id.getmore3_list, R.string.watch_upgrade);
        WatchUpgradeActivity a = startedActivity(WatchUpgradeActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.upgrade_info_rl).getVisibility());
        assertEquals("V116_sv80_1", text(a, R.id.watch_cur_ver_tv));
        assertEquals("V116_sv81_1", text(a, R.id.watch_upgrade_ver_tv));
        assertEquals("Longer battery life", text(a, R.id.watch_upgrade_des_tv));
        // Only a prefix of the formatted publish time is checked, so the exact day and hour are
        // not pinned.
        assertTrue(text(a, R.id.watch_upgrade_time_tv).startsWith("2023-11-1"));
    }

    /** The same version code as the watch's is no upgrade. */
    @Test
    public void noRedDotWhenTheWatchIsUpToDate() {
        loginWithWatch("V118", "V118_sv80_1");
        GetMoreActivity3 more = Robolectric.buildActivity(GetMoreActivity3.class).setup().get();
        // The check's outcome lands in the upgrade_watch_info preferences. Waiting until they are
        // non-empty means the GONE assertion below reflects a finished check, not one that has not
        // yet run.
        waitFor("the firmware check", () -> !app.getSharedPreferences("upgrade_watch_info", 0).getAll().isEmpty());
        assertEquals(View.GONE, row(more, R.id.getmore3_list, R.string.watch_upgrade).findViewById(R.id.getmore3_item_unread).getVisibility());

        clickRow(more, R.id.getmore3_list, R.string.watch_upgrade);
        WatchUpgradeActivity a = startedActivity(WatchUpgradeActivity.class);
        // With no upgrade the info block stays hidden, and the current version appears in
        // cur_ver_tv rather than watch_cur_ver_tv.
        assertEquals(View.GONE, a.findViewById(R.id.upgrade_info_rl).getVisibility());
        assertEquals("V118_sv80_1", text(a, R.id.cur_ver_tv));
    }
}
