/*
 * The reminder-mode screen is reached from the Mine menu and starts with sound plus vibration
 * selected. Choosing vibration only is then checked twice. First on the notification posted when
 * the watch is switched off, whose defaults must leave out DEFAULT_SOUND while it carries a
 * vibration pattern. Then on a fresh copy of the screen, which must show the choice again.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.activity.SettingReminderModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** How the app's warnings alert the parent (sound, vibration or both). */
public class ReminderModeTest extends AlertAppTest {

    @Test
    public void vibrationOnlyWarningsDoNotSound() {
        String imei = loginWithWatch("V118");
        ActivityController<MyActivity> mc = Robolectric.buildActivity(MyActivity.class).setup();
        clickMineRow(mc.get(), R.string.setting_reminder_title);
        // The screen is built from the intent the menu row started, so it gets the same extras.
        ActivityController<SettingReminderModeActivity> c = Robolectric.buildActivity(SettingReminderModeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        SettingReminderModeActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_sound_viberate_img).getVisibility());

        click(a, R.id.set_viberate_rl);
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_viberate_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.set_sound_viberate_img).getVisibility());
        // Both screens leave the front before the watch event, so the warning is expected as
        // notification 0 rather than a dialog.
        c.pause().stop().destroy();
        mc.pause().stop();

        BackEnd.watchSwitchedOff(imei);
        waitFor("the notification", () -> notification(0) != null);
        // The AND is zero only when the sound bit is clear.
        assertEquals(0, notification(0).defaults & Notification.DEFAULT_SOUND);
        assertNotNull(notification(0).vibrate);

        SettingReminderModeActivity again = Robolectric.buildActivity(SettingReminderModeActivity.class,
                new Intent(app, SettingReminderModeActivity.class)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_viberate_img).getVisibility());
    }
}
