/*
 * Tests of the collision and fall-off alarms. Each alarm is switched on in its setting screen, the
 * test checks the value saved on the mock server, and then the watch raises the event and the test
 * checks the resulting notification or in-app dialog. The home screen is started first and sent to
 * the background so its service is running when the watch reports. The collision screen is reached
 * through the reminder list, and the level slider's position becomes a saved "cillLevel" that the
 * screen shows again when reopened.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.activity.RemindSettingActivity;
import com.teldalia.kt.loc.activity.SettingCrashActivity;
import com.teldalia.kt.loc.activity.SettingFallOffSwitchActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The collision and fall-off alarms, switched on in their screens and raised by the watch. */
public class WatchAlarmTest extends AlertAppTest {

    /** Home screen up (with the background service), then left for the screen under test. */
    private ActivityController<MainActivity> home() {
        // The controller is returned so a test can bring the home screen back later with restart
        // and resume, as the fall-off test does.
        return openHome().pause().stop();
    }

    /** The collision screen, from the reminder settings. */
    private ActivityController<SettingCrashActivity> collisionScreen() {
        // Opens the reminder settings, clicks the list row labelled function_collision and returns
        // the collision screen it starts.
        return openFromList(RemindSettingActivity.class, R.id.remind_set_list, R.string.function_collision, SettingCrashActivity.class);
    }

    @Test
    public void collisionAlarmIsSetWithItsLevelAndNotifies() {
        String imei = loginWithWatch("T1601");
        home();
        ActivityController<SettingCrashActivity> c = collisionScreen();
        SettingCrashActivity a = c.get();
        // Switching on reveals the level panel; the visibility check shows the click took effect.
        click(a, R.id.set_crash_onoff);
        assertEquals(View.VISIBLE, a.findViewById(R.id.set_crash_ll).getVisibility());
        SeekBar level = (SeekBar) a.findViewById(R.id.set_crash_seekbar);
        // setProgress does not fire the stop-tracking callback, and that callback is where the
        // screen turns the slider position into a level. The test therefore calls the listener by
        // hand. Progress 60 ends up shown as hint3 and saved as cillLevel "3".
        level.setProgress(60);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        assertEquals(a.getString(R.string.set_crash_hint3), text(a, R.id.set_crash_tv));
        save(a, R.string.setting_success);
        assertEquals("1", serverSet(imei, "cillSwh"));
        assertEquals("3", serverSet(imei, "cillLevel"));
        // The screen is destroyed so the next collisionScreen call builds a fresh one, which must
        // read the switch and level back from what was saved.
        c.pause().stop().destroy();
        // opened again before the watch reports: on, at the saved level
        c = collisionScreen();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.set_crash_ll).getVisibility());
        assertEquals(a.getString(R.string.set_crash_hint3), text(c.get(), R.id.set_crash_tv));
        c.pause().stop().destroy();

        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.9, 116.4);
        BackEnd.watchCollides(imei, 3);
        waitFor("the notification", () -> notificationText(0) != null);
        // The notification names the watch's nickname, "Kid", in the hit_notify_level text.
        assertEquals(String.format(app.getString(R.string.hit_notify_level), "Kid"), notificationText(0));
    }

    /** The watch keeps collision level 0, shown as the highest; switched on and saved as shown, the watch gets the highest level. */
    @Test
    public void collisionLevelZeroIsSavedAsTheHighestLevelItShows() {
        // Seeds the server's watch settings with cillLevel "0" before logging in.
        String imei = loginWith("T1601", w -> w.sets.put("cillLevel", "0"));
        SettingCrashActivity a = collisionScreen().get();
        click(a, R.id.set_crash_onoff);
        // Level 0 is shown with hint4, the text for the highest level.
        assertEquals(a.getString(R.string.set_crash_hint4), text(a, R.id.set_crash_tv));
        save(a, R.string.setting_success);
        assertEquals("1", serverSet(imei, "cillSwh"));
        // Saving without moving the slider sends "4", not the "0" the watch held.
        assertEquals("4", serverSet(imei, "cillLevel"));
    }

    @Test
    public void fallOffAlarmIsSwitchedOnAndWarnsInTheApp() {
        String imei = loginWithWatch("T1601");
        // The home controller is kept so the home screen can come back to the front before the
        // watch reports.
        ActivityController<MainActivity> main = home();
        ActivityController<SettingFallOffSwitchActivity> c = openFor(SettingFallOffSwitchActivity.class, imei);
        SettingFallOffSwitchActivity a = c.get();
        click(a, R.id.set_falloff_onoff);
        // This screen saves and closes itself on the switch click; there is no separate save step.
        waitFor("the alarm set", () -> a.isFinishing());
        assertEquals("1", serverSet(imei, "beltSwh"));
        c.pause().stop().destroy();
        // The taken-off warning appears as a dialog in the open app, so the home screen is brought
        // back to the front before the watch reports.
        main.restart().resume();

        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.9, 116.4);
        BackEnd.watchTakenOff(imei, true);
        String warning = String.format(app.getString(R.string.watch_taken_off), "Kid");
        waitFor("the warning", () -> warning.equals(dialogText(R.id.confirm_message)));
    }
}
