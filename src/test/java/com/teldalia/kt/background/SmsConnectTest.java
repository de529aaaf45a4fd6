/*
 * Checks that a screen coming to the front sends one R_SEND_SMS_CONNECT&0 frame, then no more
 * within five minutes. The send time is kept in shared preferences under key_smsconnect_sendt, so
 * backdating that value reopens the window without waiting.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;

import android.content.Intent;

import com.teldalia.kt.loc.activity.SettingAreaActivity;
import com.teldalia.kt.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmsConnectTest extends BackgroundTest {

    /** A screen coming to the front asks the server to wake the watch by SMS, at most once in five minutes. */
    @Test
    public void screensAskForTheSmsConnectAtMostEveryFiveMinutes() {
        String name = loginWithWatchAs("V118");
        openScreen();
        waitFor("the SMS connect", () -> framesTo(name, "R_SEND_SMS_CONNECT&0") == 1);

        openScreen();
        reloadFromServer(); // answered after whatever the app queued before
        assertEquals("asked again within five minutes", 1, framesTo(name, "R_SEND_SMS_CONNECT&0"));

        // Backdates the last send by 5 * 60 * 1000 + 1000 = 301000 ms, one second past the window,
        // so the next screen asks again.
        Utils.setSharedPreferencesAll(app, System.currentTimeMillis() - 5 * 60 * 1000 - 1000, "key_smsconnect_sendt", 0);
        openScreen();
        waitFor("the SMS connect five minutes later", () -> framesTo(name, "R_SEND_SMS_CONNECT&0") == 2);
    }

    private void openScreen() {
        // Setup runs create, start and resume, and pause then leaves the screen, so each call is
        // one fresh arrival at the front.
        Robolectric.buildActivity(SettingAreaActivity.class, new Intent(app, SettingAreaActivity.class)).setup().pause();
    }
}
