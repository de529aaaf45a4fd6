package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MyActivity;
import com.teldalia.kt.loc.activity.SettingReminderModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** D11: how the app's warnings alert the parent (sound, vibration or both). */
public class ReminderModeTest extends AlertAppTest {

    private Notification lastNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void vibrationOnlyWarningsDoNotSound() {
        String imei = loginWithWatch("V118");
        ActivityController<MyActivity> mc = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity mine = mc.get();
        ListView menu = (ListView) mine.findViewById(R.id.my_list);
        shadowOf(menu).populateItems();
        int row = -1;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.getmore2_item_name);
            if (name != null && name.getText().toString().equals(mine.getString(R.string.setting_reminder_title))) {
                row = i;
            }
        }
        shadowOf(menu).performItemClick(row);
        ActivityController<SettingReminderModeActivity> c = Robolectric.buildActivity(SettingReminderModeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        SettingReminderModeActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_sound_viberate_img).getVisibility());

        click(a, R.id.set_viberate_rl);
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_viberate_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.set_sound_viberate_img).getVisibility());
        c.pause().stop().destroy();
        mc.pause().stop();

        BackEnd.watchSwitchedOff(imei);
        waitFor("the notification", () -> lastNotification() != null);
        assertEquals(0, lastNotification().defaults & Notification.DEFAULT_SOUND);
        assertNotNull(lastNotification().vibrate);

        SettingReminderModeActivity again = Robolectric.buildActivity(SettingReminderModeActivity.class,
                new Intent(app, SettingReminderModeActivity.class)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.set_viberate_img).getVisibility());
    }
}
