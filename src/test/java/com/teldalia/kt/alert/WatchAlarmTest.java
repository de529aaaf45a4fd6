package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.activity.SettingCrashActivity;
import com.teldalia.kt.loc.activity.SettingFallOffSwitchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** D7 and D8: the collision and fall-off alarms, switched on in their screens and raised by the watch. */
public class WatchAlarmTest extends AlertAppTest {

    private static String set(String imei, String key) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).sets.get(key);
        }
    }

    /** Home screen up (with the background service), then left for the screen under test. */
    private ActivityController<MainActivity> home() {
        return openHome().pause().stop();
    }

    @Test
    public void collisionAlarmIsSetWithItsLevelAndNotifies() {
        String imei = loginWithWatch("T1601");
        home();
        ActivityController<SettingCrashActivity> c = Robolectric.buildActivity(SettingCrashActivity.class,
                new Intent(app, SettingCrashActivity.class).putExtra("imei", imei)).setup();
        SettingCrashActivity a = c.get();
        click(a, R.id.set_crash_onoff);
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_crash_ll).getVisibility());
        SeekBar level = (SeekBar) a.findViewById(R.id.set_crash_seekbar);
        level.setProgress(60);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(a.getString(R.string.set_crash_hint3), ((TextView) a.findViewById(R.id.set_crash_tv)).getText().toString());
        click(a, R.id.ivTitleBtnRightText);

        waitFor("the alarm set", () -> a.isFinishing());
        assertEquals(a.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", set(imei, "cillSwh"));
        assertEquals("3", set(imei, "cillLevel"));
        c.pause().stop().destroy();

        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.9, 116.4);
        BackEnd.watchCollides(imei, 3);
        waitFor("the notification", () -> notificationText(0) != null);
        assertEquals(String.format(app.getString(R.string.hit_notify_level), "Kid"), notificationText(0));
    }

    @Test
    public void fallOffAlarmIsSwitchedOnAndWarnsInTheApp() {
        String imei = loginWithWatch("T1601");
        ActivityController<MainActivity> main = home();
        ActivityController<SettingFallOffSwitchActivity> c = Robolectric.buildActivity(SettingFallOffSwitchActivity.class,
                new Intent(app, SettingFallOffSwitchActivity.class).putExtra("imei", imei)).setup();
        SettingFallOffSwitchActivity a = c.get();
        click(a, R.id.set_falloff_onoff);
        waitFor("the alarm set", () -> a.isFinishing());
        assertEquals("1", set(imei, "beltSwh"));
        c.pause().stop().destroy();
        main.restart().resume();

        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.9, 116.4);
        BackEnd.watchTakenOff(imei, true);
        waitFor("the warning", () -> dialogText(R.id.confirm_message) != null);
        assertEquals(String.format(app.getString(R.string.watch_taken_off), "Kid"), dialogText(R.id.confirm_message));
    }
}
