/*
 * One flow runs through the frequent places: the empty list, the edit screen's name checks, a
 * point picked on the map, the save, and reopening the place to edit it. It then switches the
 * place on from its list row and confirmation dialog, and ends with the reminder when the watch
 * comes back to the place. Server state is read through mark.
 */
package com.teldalia.kt.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.LocationAlertAmapActivity;
import com.teldalia.kt.loc.activity.PositionToActivity;
import com.teldalia.kt.loc.activity.PositionToEditActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Frequent places and the reminder when the child arrives at one. */
public class FrequentPlaceTest extends AlertAppTest {

    private static JsonObject mark(String imei) {
        // The lock-and-copy rule matches the shared helpers. With no marks it returns null, so
        // callers that dereference the result need a place saved first.
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).marks.isEmpty() ? null : BackEnd.state().watch(imei).marks.get(0).deepCopy();
        }
    }

    @Test
    public void addsAPlaceSwitchesItOnAndRemindsOnArrival() {
        String imei = loginWithWatch("T1601");
        openHome();
        ActivityController<PositionToActivity> c = openFor(PositionToActivity.class, imei);
        PositionToActivity list = c.get();
        waitFor("the empty list", () -> list.findViewById(R.id.position_hint).isShown());
        click(list, R.id.ivTitleBtnRightText);
        PositionToEditActivity edit = startedActivity(PositionToEditActivity.class);
        click(edit, R.id.ivTitleBtnRightText);
        // Saving before any name is typed gives this hint.
        assertEquals(app.getString(R.string.position_editname_hint3), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.position_edit_name, "Pool!");
        click(edit, R.id.ivTitleBtnRightText);
        // A name with "!" gets the same hint that SafeAreaTest expects for "Home!".
        assertEquals(app.getString(R.string.position_editname_hint), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.position_edit_name, "Park");
        click(edit, R.id.position_edit_position);
        pickOnMap(edit, LocationAlertAmapActivity.class);
        click(edit, R.id.ivTitleBtnRightText);

        waitFor("the place saved", () -> edit.isFinishing());
        assertEquals(app.getString(R.string.position_setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Park", mark(imei).get("name").getAsString());
        // The list screen goes through stop and restart, as when the edit screen closed over it,
        // and must show the new place afterwards.
        c.pause().stop().restart().resume();
        ListView places = (ListView) list.findViewById(R.id.position_list);
        // Footer rows are left out of the count, and the place is the last adapter row.
        waitFor("the place listed", () -> places.getAdapter().getCount() - places.getFooterViewsCount() == 1);
        row(places, places.getAdapter().getCount() - 1).performClick();
        PositionToEditActivity again = waitForStarted(PositionToEditActivity.class);
        type(again, R.id.position_edit_name, "Park");
        click(again, R.id.ivTitleBtnRightText);
        // Saving under the name the place already has gives a third hint, different from the two
        // above.
        assertEquals(app.getString(R.string.position_editname_hint2), ShadowToast.getTextOfLatestToast());

        // populateItems lays out the rows so that getChildAt(0) exists.
        shadowOf(places).populateItems();
        places.getChildAt(0).findViewById(R.id.position_item_select).performClick();
        answerDialog(true);
        waitFor("the place switched on", () -> mark(imei).get("enabled").getAsBoolean());

        JsonObject place = mark(imei);
        // The watch goes 0.05° north of the place and then back onto it, so the reminder follows
        // an arrival from outside.
        moveWatchAndWait(imei, place.get("lat").getAsDouble() + 0.05, place.get("lon").getAsDouble());
        moveWatchAndWait(imei, place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
        String text = dialogText(R.id.confirm_message);
        assertNotNull("no reminder", text);
        assertTrue(text, text.contains("Park"));
    }
}
