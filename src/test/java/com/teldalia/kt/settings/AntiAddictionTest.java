/*
 * Tests the anti-addiction screen of a V118 that has the x2 settings. It turns usage control on,
 * releases both seek bars and saves, then checks the values the backend keeps. It reloads the x2
 * settings from the server and checks what a new screen shows. Finally it checks that the
 * class-mode button opens the quiet-time screen.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.SeekBar;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingQuietTimeActivity;
import com.teldalia.kt.loc.activity.TimeManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AntiAddictionTest extends SettingsTest {

    /** V118 with software 26 or later: use 15 minutes at a time, then rest 10. */
    @Test
    public void limitsUsageTimeAndReadsItBack() {
        String imei = loginWithX2Settings("V118", "V118_sv30_1");
        TimeManagementActivity a = fromFunctionSettings(R.string.setting_antiaddiction, TimeManagementActivity.class);
        click(a, R.id.btn_time_control);
        // Per the comment above, these positions are meant to store 15 minutes of use and 10 of
        // rest; the asserts below check 900 and 600 seconds.
        release(a, R.id.sb_time_per_set, 20);
        release(a, R.id.sb_time_rest_set, 90);
        save(a, R.string.setting_success);
        synchronized (BackEnd.state()) {
            JsonObject kept = BackEnd.state().watch(imei).obj("x2Setting");
            // 1 means the usage limit is on.
            assertEquals(1, kept.get("enabled_duration_phone").getAsInt());
            assertEquals(900, kept.get("phone_once_time").getAsInt());
            assertEquals(600, kept.get("phone_rest_time").getAsInt());
        }

        // Replaces the app's x2 settings with the server's copy, so the new screen shows stored
        // values, not what it kept in memory.
        reloadX2FromServer(imei);
        TimeManagementActivity again = Robolectric.buildActivity(TimeManagementActivity.class).setup().get();
        assertTrue(shows((ImageView) again.findViewById(R.id.btn_time_control), R.drawable.kaiguan_kai));
        // The reopened bars show 26 and 99, not the released 20 and 90, because they are drawn
        // from the stored seconds.
        assertEquals(26, ((SeekBar) again.findViewById(R.id.sb_time_per_set)).getProgress());
        assertEquals(99, ((SeekBar) again.findViewById(R.id.sb_time_rest_set)).getProgress());

        click(again, R.id.btn_class_mode_set);
        // Fails unless the class-mode button started the quiet-time screen.
        startedActivity(SettingQuietTimeActivity.class);
    }

    /** The user lets go of a seek bar at this position. */
    private static void release(TimeManagementActivity a, int id, int progress) {
        SeekBar bar = (SeekBar) a.findViewById(id);
        bar.setProgress(progress);
        // setProgress on its own does not call the activity's listener as a finished drag would,
        // so the stop-tracking callback is called by hand.
        a.onStopTrackingTouch(bar);
    }
}
