/*
 * Checks the watchdog that brings the long socket back. A new ARE&0& login must follow either a
 * connectivity broadcast after the Wi-Fi returns or the 60-second repeating alarm that starts
 * LoveAroundService, unless the exit state marks the user as logged out. Each test waits for the
 * old socket loop to end before it restores the network or fires the alarm. runStartedServices
 * lets the services the app started run their work. minuteAlarm searches the shadow alarm manager
 * and returns null until the alarm has been scheduled.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;
import com.teldalia.kt.loc.longsocket.SocketService;
import com.teldalia.kt.loc.service.LoveAroundService;
import com.teldalia.kt.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class WatchdogTest extends BackgroundTest {

    /** The network goes and comes back; the watchdog logs in again, since the user did not log out. */
    @Test
    public void logsInAgainWhenTheNetworkReturns() {
        String name = loginWithWatchAs("V118");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Login frames before the outage; a later login shows as this count rising.
        int before = framesTo(name, "ARE&0&");
        network(false);
        waitFor("offline", () -> !SocketManager.isConnected.get());
        runStartedServices(); // the socket service has stopped itself: the system ends it at once
        // the network comes back after the old loop has ended: one still running would take the new
        // SocketManager's running flag for its own and keep AsyncTask's serial executor from the new loop
        waitFor("the old connection closed", this::socketLoopEnded);
        network(true);
        waitFor("a new login", () -> framesTo(name, "ARE&0&") > before && SocketManager.isConnected.get());
    }

    /** The watchdog is started again every minute; finding the socket gone, it logs in again. */
    @Test
    public void restartsEveryMinuteAndLogsInAgain() throws Exception {
        String name = loginWithWatchAs("V118");
        Robolectric.buildActivity(MainActivity.class).setup();
        // minuteAlarm is null until the app has scheduled the alarm, so this waits for it.
        waitFor("the watchdog's alarm", () -> minuteAlarm() != null);
        int before = framesTo(name, "ARE&0&");
        // Stopping SocketService directly drops the socket while the network stays up, so only the
        // alarm can bring it back.
        app.stopService(new Intent(app, SocketService.class));
        waitFor("offline", () -> !SocketManager.isConnected.get());
        waitFor("the old connection closed", this::socketLoopEnded);

        // Fires the alarm's PendingIntent, starting LoveAroundService as the system would at the
        // next minute.
        minuteAlarm().operation.send();
        waitFor("a new login", () -> framesTo(name, "ARE&0&") > before && SocketManager.isConnected.get());
    }

    /** After the user logged out, the network coming back does not log in again. */
    @Test
    public void noLoginAfterTheUserLoggedOut() throws Exception {
        loginWithWatch("V118");
        Robolectric.buildActivity(MainActivity.class).setup();
        network(false);
        waitFor("offline", () -> !SocketManager.isConnected.get());
        runStartedServices();
        waitFor("the old connection closed", this::socketLoopEnded);
        // Marks the user as logged out before either trigger fires.
        PreferenceUtil.setExitState(app, true);

        network(true);
        // Both triggers fire here: the broadcast from network(true) and the minute alarm.
        minuteAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle(); // the network broadcast reaches the app's receivers
        runStartedServices();
        // After the broadcast and the alarm have both been handled, the socket must still be
        // disabled.
        assertFalse("the socket may connect again", SocketManager.enableConn);
    }

    /** The repeating alarm that starts LoveAroundService every 60 s. */
    private ShadowAlarmManager.ScheduledAlarm minuteAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Accepts only a 60000 ms repeating alarm whose PendingIntent is a service intent for
            // LoveAroundService; every other alarm is skipped.
            if (a.operation != null && a.interval == 60000 && shadowOf(a.operation).isServiceIntent()
                    && LoveAroundService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** The Wi-Fi goes or comes back, and the system says so. */
    private void network(boolean up) {
        if (up) {
            network(ConnectivityManager.TYPE_WIFI, "WIFI");
        } else {
            // A null active network is how the shadow reports being offline. The up branch
            // installs an active Wi-Fi network instead.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The connectivity broadcast goes out in both directions so the app's receivers see each
        // change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
