/*
 * Tests of how the watch's state reaches the user: a dialog when a screen is in front, a
 * notification when the app is in the background, a toast for a new friend, and a fresh fetch of
 * the wearer when the SIM number changes. The low-battery test sets the power on the mock server
 * and then lets a position report carry it to the app, checking which readings raise a warning.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;

import android.content.Intent;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.SettingAreaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Warnings about the watch's state, as dialogs in the open app or as notifications. */
public class WatchStatusTest extends AlertAppTest {

    /**
     * Changes the power on the server's watch record under the state lock, then has the watch
     * report a position and waits for it, so the new power reaches the app with that report.
     */
    private void reportPower(String imei, int power) {
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).power = power;
        }
        moveWatchAndWait(imei, 39.9, 116.4);
    }

    @Test
    public void lowBatteryWarnsOnceBelowTwentyAndAgainBelowTen() {
        String imei = loginWithWatch("T1601");
        openHome();
        reportPower(imei, 60);
        // 60 is above 20, so no warning; 15 is the first reading under 20 and raises the dialog.
        reportPower(imei, 15);
        assertEquals(String.format(app.getString(R.string.power_notify_power), "Kid", 15) + "%", dialogText(R.id.confirm_message));
        // The dialog is dismissed so the null check below sees only a new one.
        ShadowDialog.getLatestDialog().dismiss();

        // 14 is still in the same band under 20, so no second warning may appear.
        reportPower(imei, 14);
        assertNull("warned twice for 20 %", dialogText(R.id.confirm_message));
        // 8 crosses under 10, which warns again.
        reportPower(imei, 8);
        assertEquals(String.format(app.getString(R.string.power_notify_power), "Kid", 8) + "%", dialogText(R.id.confirm_message));
    }

    @Test
    public void switchedOffWatchIsANotificationWhenTheAppIsAway() {
        String imei = loginWithWatch("V118");
        // A screen is started and then stopped, so the app counts as away and the switch-off
        // becomes a notification rather than a dialog.
        Robolectric.buildActivity(SettingAreaActivity.class, new Intent(app, SettingAreaActivity.class)).setup().pause().stop();
        BackEnd.watchSwitchedOff(imei);
        waitFor("the notification", () -> notificationText(0) != null);
        assertEquals("\"Kid\" was switched off", notificationText(0));
    }

    @Test
    public void alertTextAndNewFriendShowInTheOpenApp() {
        String imei = loginWithWatch("X926");
        // This time the screen stays in front, so the alert shows as a dialog and the new friend
        // as a toast.
        Robolectric.buildActivity(SettingAreaActivity.class, new Intent(app, SettingAreaActivity.class)).setup();
        BackEnd.watchAlerts(imei, "Kid pressed SOS");
        waitFor("the alert", () -> "Kid pressed SOS".equals(dialogText(R.id.confirm_message)));

        BackEnd.watchMakesFriend(imei, "860000000000077", "Tom");
        waitFor("the friend", () -> "Kid made a new friend: Tom".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newSimNumberIsFetchedAgain() {
        String imei = loginWithWatch("V118");
        BackEnd.watchSimChanged(imei, "13911112222");
        // Only a fetch of the wearer from the server can change this field, so the new number
        // showing here proves the app fetched it again.
        waitFor("the new number", () -> "13911112222".equals(LoveSdk.getLoveSdk().getCurrentWearer().mobile));
    }
}
