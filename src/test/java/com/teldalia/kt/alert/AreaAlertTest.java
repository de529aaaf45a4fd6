/*
 * These tests cover the safe-area warning for two watch models, starting from the square around
 * 39.9 N set up by loginWithArea. The V118 tests only open the area screen and move the watch from
 * inside (39.9) to outside (39.95). The warning is expected as a dialog while that screen is in
 * front, and as notification 0 once it is paused and stopped. The T1601 tests open the home screen
 * and wait for each position to reach the app. They expect one warning per leaving, and none while
 * the child stays inside any area.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingAreaActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The child leaves the safe area. */
public class AreaAlertTest extends AlertAppTest {

    @Test
    public void serverAlarmShowsAWarningWhileTheAppIsOpen() {
        String imei = loginWithArea("V118", "Home");
        openFor(SettingAreaActivity.class, imei);
        // The first move sets a starting point inside the square, so the second move is from
        // inside to outside.
        BackEnd.moveWatch(imei, 39.9, 116.4);
        BackEnd.moveWatch(imei, 39.95, 116.4);

        waitFor("the warning", () -> "Kid left Home".equals(dialogText(R.id.confirm_message)));
        assertEquals(app.getString(R.string.title_warning), dialogText(R.id.confirm_title));
    }

    @Test
    public void serverAlarmIsANotificationWhenTheAppIsAway() {
        String imei = loginWithArea("V118", "Home");
        // Pausing and stopping the screen puts the app in the background before the watch moves.
        openFor(SettingAreaActivity.class, imei).pause().stop();
        BackEnd.moveWatch(imei, 39.9, 116.4);
        BackEnd.moveWatch(imei, 39.95, 116.4);

        waitFor("the notification", () -> notificationText(0) != null);
        assertEquals("Kid left Home", notificationText(0));
    }

    @Test
    public void olderModelWarnsOnlyOnceOnLeaving() {
        String imei = loginWithArea("T1601", "Home");
        openHome();
        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.901, 116.4);
        // 39.901 is within 39.89 to 39.91, so no warning is expected yet.
        assertNull("inside the area", dialogText(R.id.dialog_ok_content));

        moveWatchAndWait(imei, 39.95, 116.4);
        assertEquals(app.getString(R.string.title_warning), dialogText(R.id.dialog_ok_title));
        assertTrue(dialogText(R.id.dialog_ok_content).contains("Home"));
        // After the dismiss, a second warning would need a new dialog to appear.
        ShadowDialog.getLatestDialog().dismiss();
        moveWatchAndWait(imei, 39.96, 116.4);
        assertNull("warned again", dialogText(R.id.dialog_ok_content));
    }

    /** Two safe areas: the child at home, away from school, is safe; the warning comes once, when the child is outside both. */
    @Test
    public void olderModelWithTwoAreasWarnsOnceWhenOutsideBoth() {
        String imei = loginWithArea("T1601", "Home");
        addAreaNorthOfTheFirst(imei, "School");
        // The second area was added to the server after login, so the app has to load it again
        // before the home screen starts checking.
        reloadFromServer();
        openHome();
        moveWatchAndWait(imei, 39.9, 116.4);
        moveWatchAndWait(imei, 39.901, 116.4);
        assertNull("at home", dialogText(R.id.dialog_ok_content));

        // 39.95 lies north of Home (up to 39.91) and of School (39.92 to 39.94), so the child is
        // outside both.
        moveWatchAndWait(imei, 39.95, 116.4);
        assertEquals(app.getString(R.string.title_warning), dialogText(R.id.dialog_ok_title));
        ShadowDialog.getLatestDialog().dismiss();
        moveWatchAndWait(imei, 39.96, 116.4);
        assertNull("warned again", dialogText(R.id.dialog_ok_content));
    }
}
