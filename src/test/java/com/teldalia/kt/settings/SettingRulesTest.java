/*
 * Collects cases in which the settings screens refuse to send, or show the server's refusal. Each
 * test checks the toast and also checks that the backend state did not change, or that the screen
 * did not close, so a refusal is told apart from a slow success. One private helper seeds a ring
 * mode on the server and reloads it before a screen is opened.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingCallReminderActivity;
import com.teldalia.kt.loc.activity.SettingQuietTimeActivity;
import com.teldalia.kt.loc.activity.SettingSleepTimeActivity;
import com.teldalia.kt.loc.activity.SettingWatchAutoPowerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the settings screens refuse before sending, and what they show when the watch or server says no. */
public class SettingRulesTest extends SettingsTest {

    @Test
    public void overlappingClassTimesAreNotSent() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingQuietTimeActivity a = Robolectric.buildActivity(SettingQuietTimeActivity.class).setup().get();
        TextView hint = (TextView) a.findViewById(R.id.set_quiettime_hint);
        waitFor("the periods", () -> a.getString(R.string.set_silence_hint3).equals(hint.getText().toString()));
        ((View) hint.getParent()).performClick();
        ((View) hint.getParent()).performClick();
        click(a, R.id.ivTitleBtnRightText);
        // The overlap is caught before sending, so the server never gets a "forbid" object.
        assertEquals(a.getString(R.string.set_silence_hint4), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).obj("forbid"));
        }
    }

    @Test
    public void aPowerOffPeriodMustNotEndWhenItStarts() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingSleepTimeActivity a = Robolectric.buildActivity(SettingSleepTimeActivity.class).setup().get();
        click(a, R.id.set_sleeptime_onoff);
        click(a, R.id.set_sleeptime_starttime);
        // Sets the start to 07:00, which equals the default end, so the period would start and end
        // at the same time.
        pickTime(7, 0);
        // Clears earlier toasts, so the check below sees only the refusal of this save.
        ShadowToast.reset();
        click(a, R.id.ivTitleBtnRightText);
        assertEquals(a.getString(R.string.setting_timing_setting_hint1), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The server still holds the period it had before the test, which shows that nothing was
        // sent.
        assertEquals("20000700", serverSet(imei, "sleepPeriod"));
    }

    @Test
    public void anOfflineWatchCannotBeShutDown() {
        String imei = loginWithWatch("V118");
        synchronized (BackEnd.state()) {
            // The backend now treats the watch as offline.
            BackEnd.state().watch(imei).online = false;
        }
        SettingWatchAutoPowerActivity a = Robolectric.buildActivity(SettingWatchAutoPowerActivity.class).setup().get();
        click(a, R.id.forced_shutdown_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // The server gives the refusal: the not_online message formatted with "Kid".
        waitFor("the server's answer", () -> String.format(a.getString(R.string.not_online), "Kid").equals(ShadowToast.getTextOfLatestToast()));
        synchronized (BackEnd.state()) {
            // No shutdown command is stored for an offline watch.
            assertNull(BackEnd.state().watch(imei).obj("cmd-qzgj"));
        }
    }

    /** The server refuses (this account was removed from the watch): its reason is shown and the mode goes back. */
    @Test
    public void aRefusedRingModeGoesBack() {
        String imei = loginWithWatchRinging("1");
        SettingCallReminderActivity a = Robolectric.buildActivity(SettingCallReminderActivity.class).setup().get();
        // The seeded ring mode "1" shows as sound chosen.
        assertTrue(shows((ImageView) a.findViewById(R.id.set_sound_img), R.drawable.choose_con));
        synchronized (BackEnd.state()) {
            // Removing every binding makes the server refuse the save with its own message, shown
            // in the toast below.
            BackEnd.state().watch(imei).bindings.clear();
        }
        click(a, R.id.set_viberate_rl);
        click(a, R.id.ivTitleBtnRightText);
        waitForToast("watch " + imei + " is not bound to this account");
        assertFalse(a.isFinishing());
        // After the refusal the screen stays open and shows sound again, undoing the vibrate
        // choice that was not saved.
        assertTrue(shows((ImageView) a.findViewById(R.id.set_sound_img), R.drawable.choose_con));
        assertTrue(shows((ImageView) a.findViewById(R.id.set_viberate_img), R.drawable.no_choose));
    }

    /**
     * Logs in to a T1601, sets its stored ring mode and reloads the settings, so a screen built
     * afterwards starts from that mode.
     */
    private String loginWithWatchRinging(String ringMode) {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).sets.put("ringMode", ringMode);
        }
        reloadFromServer();
        return imei;
    }
}
