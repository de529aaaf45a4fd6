/*
 * loginWithAlertOn seeds home at 39.90 N and school at 39.92 N with every time entry switched on,
 * and stands the watch at home. Moving the watch to 39.92 N should then raise an arrival warning.
 * It shows as a dialog while the alert screen is in front, and as notification 0 when that screen
 * is paused and stopped. The first test also checks that the warning reaches the screen's log row
 * and the log list.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.NewLocAlertActivity;
import com.teldalia.kt.loc.activity.NewLocAlertLogActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The watch reports arriving at school; the parent is warned and reads it in the log. */
public class LocationAlertLogTest extends AlertAppTest {

    private String loginWithAlertOn() {
        String imei = loginWithWatch("V118");
        homeSchoolAndTimes(imei, 1);
        // Starting at home means the later move to 39.92 is an arrival at school.
        BackEnd.moveWatch(imei, 39.90, 116.4);
        return imei;
    }

    @Test
    public void arrivalAtSchoolIsWarnedAndLogged() {
        String imei = loginWithAlertOn();
        ActivityController<NewLocAlertActivity> c = openFor(NewLocAlertActivity.class, imei);
        NewLocAlertActivity a = c.get();
        BackEnd.moveWatch(imei, 39.92, 116.4);

        waitFor("the warning", () -> dialogText(R.id.confirm_message) != null && dialogText(R.id.confirm_message).startsWith("Kid arrived at School"));
        // Stopping and restarting brings the screen back to the front, after which the log row
        // must appear.
        c.pause().stop().restart().resume();
        View logRow = a.findViewById(R.id.new_localert_item_log);
        waitFor("the log row", () -> logRow.getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.new_localert_item_log_tv).contains("Kid arrived at School"));

        logRow.performClick();
        NewLocAlertLogActivity log = startedActivity(NewLocAlertLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.new_localert_log_list);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void arrivalIsANotificationWhenTheAppIsAway() {
        String imei = loginWithAlertOn();
        // The screen is sent to the background before the move, so the warning is expected as a
        // notification.
        openFor(NewLocAlertActivity.class, imei).pause().stop();
        BackEnd.moveWatch(imei, 39.92, 116.4);

        waitFor("the notification", () -> notificationText(0) != null && notificationText(0).contains("Kid arrived at School"));
    }
}
