/*
 * Covers the two power screens, which the same row name opens depending on the watch. On a T1601
 * it sets a sleep period and reads it back after a reload. On a V118 it sets timed power on and
 * off, counts the query broadcasts, and reopens the screen after clearing the app's cache. It then
 * sends a forced shutdown and checks the command text the watch receives.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.SettingSleepTimeActivity;
import com.teldalia.kt.loc.activity.SettingWatchAutoPowerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PowerTest extends SettingsTest {

    /** T1601: the "timing start" row sets the sleep (power-off) period in the work mode. */
    @Test
    public void setsTheSleepPeriodAndReadsItBack() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingSleepTimeActivity a = fromFunctionSettings(R.string.getmore_timingstart, SettingSleepTimeActivity.class);
        // Turns the period on and then picks only the start, so the end keeps the 07:00 the screen
        // shows by default.
        click(a, R.id.set_sleeptime_onoff);
        click(a, R.id.set_sleeptime_starttime);
        pickTime(21, 30);
        save(a, R.string.setting_success);
        // The stored period is start then end with no separators: 21:30 and 07:00 give "21300700".
        assertEquals("21300700", serverSet(imei, "sleepPeriod"));

        reloadFromServer();
        SettingSleepTimeActivity again = Robolectric.buildActivity(SettingSleepTimeActivity.class).setup().get();
        assertTrue(shows((ImageView) again.findViewById(R.id.set_sleeptime_onoff), R.drawable.kaiguan_kai));
        assertEquals("21:30", text(again, R.id.set_sleeptime_starttime));
        assertEquals("07:00", text(again, R.id.set_sleeptime_endtime));
    }

    /** V118: timed power on/off (S_AUTO_POWER) and the forced shutdown command. */
    @Test
    public void setsTimedPowerAndForcesAShutdown() {
        // Logs in with no software string given.
        String imei = loginWithWatch("V118");
        // A single-element array so the anonymous receiver can change the count.
        int[] read = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                read[0]++;
            }
        }, new IntentFilter("com.teldalia.kt.autopowerquery"));
        SettingWatchAutoPowerActivity a = fromFunctionSettings(R.string.getmore_timingstart, SettingWatchAutoPowerActivity.class);
        click(a, R.id.setting_timing_start_on);
        // read when the screen opens and again after the set: the times are picked once both answers are shown
        waitFor("the switch set and read again", () -> read[0] == 2 && a.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.setting_timing_start_starttime_tv);
        pickTime(7, 0);
        click(a, R.id.setting_timing_start_stoptime_tv);
        pickTime(22, 0);
        // Clears earlier toasts, so the success toast from switching on is not taken as the answer
        // to this save.
        ShadowToast.reset();
        click(a, R.id.ivTitleBtnRightText);
        // The toast alone shows the watch answered; the stored times are checked under the state
        // lock.
        waitFor("the watch's answer", () -> a.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackEnd.state()) {
            JsonObject kept = BackEnd.state().watch(imei).obj("autoPower");
            assertEquals("0700", kept.get("bootTime").getAsString());
            assertEquals("2200", kept.get("shutdownTime").getAsString());
        }

        a.finish();
        // Empties the cached timed-power settings, so the reopened screen must load them from the
        // server.
        LoveSdk.getLoveSdk().autoPowerMap.clear();
        SettingWatchAutoPowerActivity again = Robolectric.buildActivity(SettingWatchAutoPowerActivity.class).setup().get();
        TextView start = (TextView) again.findViewById(R.id.setting_timing_start_starttime_tv);
        waitFor("the times from the server", () -> "07:00".equals(start.getText().toString()));
        assertEquals("22:00", text(again, R.id.setting_timing_start_stoptime_tv));
        assertTrue(shows((ImageView) again.findViewById(R.id.setting_timing_start_on), R.drawable.kaiguan_kai));

        // Cleared again, so the check below waits for the shutdown's own success toast.
        ShadowToast.reset();
        click(again, R.id.forced_shutdown_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitFor("the watch's answer", () -> again.getString(R.string.operation_succ).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackEnd.state()) {
            // The command text carries the watch's id and the app's uuid.
            assertEquals("kt*qzgj*" + imei + "*" + LoveSdk.getLoveSdk().getUuid() + "*",
                    BackEnd.state().watch(imei).obj("cmd-qzgj").get("text").getAsString());
        }
    }
}
