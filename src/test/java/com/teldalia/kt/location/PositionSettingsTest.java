/*
 * Checks each positioning setting, from the settings list through to the fake backend: location
 * mode, interval and period, SMS location, the watch city and the home point. Each test logs in a
 * watch model, builds a fresh PositionSettingActivity, taps a row by its label and takes the
 * screen that row starts. Results are read back through serverSet or the watch's stored JSON,
 * always under the BackEnd.state() lock. Reopening a screen afterwards checks that it loads the
 * saved value rather than keeping its own earlier state.
 */
package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.CitySetActivity;
import com.teldalia.kt.loc.activity.LocationAlertAmapActivity;
import com.teldalia.kt.loc.activity.PositionSettingActivity;
import com.teldalia.kt.loc.activity.SettingLocationTimeActivity;
import com.teldalia.kt.loc.activity.SettingLoctionModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The positioning settings and the screens their rows open. */
public class PositionSettingsTest extends LocationBase {

    /** Opens the positioning settings and taps the row with this label. */
    private <T extends Activity> T openRow(int label, Class<T> screen) {
        // A new settings activity is built on every call, so each row opens from a freshly loaded
        // list.
        clickRow(Robolectric.buildActivity(PositionSettingActivity.class).setup().get(), R.id.local_set_list, label);
        return startedActivity(screen);
    }

    @Test
    public void setsTheLocationMode() {
        String imei = loginWithWatch("KT04");
        SettingLoctionModeActivity m = openRow(R.string.setting_loctype, SettingLoctionModeActivity.class);
        click(m, R.id.set_loctiontype_normal_rl);
        save(m, R.string.setting_success);
        // Choosing the normal mode row must reach the server as "1".
        assertEquals("1", serverSet(imei, "locMode"));
    }

    @Test
    public void setsTheLocationIntervalAndPeriod() {
        String imei = loginWithWatch("KT04");
        SettingLocationTimeActivity t = openRow(R.string.setting_loctime, SettingLocationTimeActivity.class);
        // Turns the timed location switch on; after the save below, locSwh must be "1".
        click(t, R.id.set_locationtime_onoff);
        SeekBar bar = (SeekBar) t.findViewById(R.id.set_locationtime_seekbar);
        bar.setProgress(45);
        // setProgress alone does not call onStopTrackingTouch, so the screen's listener is called
        // directly. At progress 45 it must show the third hint and later send an interval of "10".
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(app.getString(R.string.set_locationtime_hint3), text(t, R.id.set_locationtime_hint));
        click(t, R.id.locationtime_item_start);
        // Only the start is picked; the stored range below begins with it, written as 0830.
        pickTime(8, 30);
        assertEquals("08:30", text(t, R.id.locationtime_item_start));

        save(t, R.string.setting_success);
        assertEquals("10", serverSet(imei, "locInterval"));
        assertEquals("1", serverSet(imei, "locSwh"));
        // The watch JSON is read under the same lock that these tests always take before touching
        // backend state.
        synchronized (BackEnd.state()) {
            JsonObject period = watch(imei).obj("workModeHV").getAsJsonArray("intervalRange").get(0).getAsJsonObject();
            assertEquals("08301900", period.get("range").getAsString());
        }
    }

    @Test
    public void refusesAPeriodWithoutDaysOrLength() {
        String imei = loginWithWatch("KT04");
        SettingLocationTimeActivity t = openRow(R.string.setting_loctime, SettingLocationTimeActivity.class);
        click(t, R.id.set_locationtime_onoff);

        // An end of 07:00 is picked first, and the save must be refused with the period hint.
        click(t, R.id.locationtime_item_end);
        pickTime(7, 0);
        click(t, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.set_locatiointime_period_hint), ShadowToast.getTextOfLatestToast());

        click(t, R.id.locationtime_item_end);
        pickTime(19, 0);
        click(t, R.id.locationtime_week_sel_tv);
        Dialog week = ShadowDialog.getLatestDialog();
        ListView days = (ListView) week.findViewById(R.id.dialog_list);
        // Each of the seven day rows is clicked once, by position only and with a null view; after
        // confirming, the save must still be refused with the week hint.
        for (int i = 0; i < 7; i++) {
            days.performItemClick(null, i, i);
        }
        week.findViewById(R.id.dialoglist_ok).performClick();
        click(t, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.set_quiettime_week_hint), ShadowToast.getTextOfLatestToast());

        // Both refusals keep the screen open and leave the server's switch at "0".
        assertFalse(t.isFinishing());
        assertEquals("0", serverSet(imei, "locSwh"));
    }

    @Test
    public void turnsSmsLocationOnAndShowsItOnReopening() {
        String imei = loginWithWatch("KT04");
        PositionSettingActivity settings = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        // The row's arrow image acts as its switch: tapping it first shows a hint dialog, and only
        // that dialog's OK button sends the change.
        row(settings, R.id.local_set_list, R.string.setting_smslocation).findViewById(R.id.getmore3_item_arrow).performClick();
        assertEquals(app.getString(R.string.setting_smsloc_hint), dialogText(R.id.hint_markerdrag_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        // The server value and the success toast are each polled, since both arrive
        // asynchronously.
        waitFor("SMS location on", () -> "1".equals(serverSet(imei, "smslocSwh")));
        waitFor("the answer", () -> app.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second activity must read the saved state and show the switch with the on drawable.
        PositionSettingActivity again = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        assertTrue(shows((ImageView) row(again, R.id.local_set_list, R.string.setting_smslocation).findViewById(R.id.getmore3_item_arrow), R.drawable.kaiguan_kai));
    }

    @Test
    public void setsTheWatchCity() {
        String imei = loginWithWatch("V118");
        CitySetActivity c = openRow(R.string.city_set, CitySetActivity.class);
        EditText search = (EditText) c.findViewById(R.id.search_city_content);
        search.setText("Hangzhou");
        // The search runs from a touch on the field's icon, not from a button.
        tapSearchIcon(search);
        ListView list = (ListView) c.findViewById(R.id.search_city_list);
        // Exactly one match is expected, and it is selected before saving.
        waitFor("the city found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(c, R.id.ivTitleBtnRightText);
        // The screen finishes only once the server answers, so finishing is polled.
        waitFor("the city set", c::isFinishing);
        assertEquals("City set: Hangzhou", ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals("Hangzhou", watch(imei).obj("city").get("city").getAsString());
        }

        // A reopened screen loads the current city asynchronously, and its text must end with the
        // saved name.
        CitySetActivity again = Robolectric.buildActivity(CitySetActivity.class).setup().get();
        waitFor("the current city", () -> text(again, R.id.current_city_position).endsWith("Hangzhou"));
    }

    @Test
    public void asksForACityToSearchAndToSave() {
        loginWithWatch("V118");
        CitySetActivity c = openRow(R.string.city_set, CitySetActivity.class);
        // Searching with an empty field and saving with no city chosen each give their own hint,
        // and the screen stays open.
        tapSearchIcon((EditText) c.findViewById(R.id.search_city_content));
        assertEquals(app.getString(R.string.city_set_hint), ShadowToast.getTextOfLatestToast());
        click(c, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.city_set_hint4), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    private static void tapSearchIcon(EditText search) {
        // Touches two pixels inside the right edge and five down, the spot the tests treat as the
        // search icon.
        touch(search, search.getWidth() - 2, 5);
    }

    @Test
    public void setsAndMovesTheHomePoint() {
        String imei = loginWithWatch("V118");
        LocationAlertAmapActivity h = openRow(R.string.setting_gohome, LocationAlertAmapActivity.class);
        View mapView = h.findViewById(R.id.amend_mapview);
        // Waits until the map holds a marker before dragging it.
        waitFor("the map", () -> !markers(map(h, R.id.amend_mapview)).isEmpty());
        // Drags from (200, 300) by 100 left and 100 up; the marker's latitude after the drag is
        // the value that must be stored.
        drag(mapView, 200, 300, -100, -100);
        double lat = markers(map(h, R.id.amend_mapview)).get(0).getPosition().latitude;
        save(h, R.string.setting_success);
        synchronized (BackEnd.state()) {
            assertEquals(1, watch(imei).marks.size());
            assertEquals(lat, watch(imei).marks.get(0).get("lat").getAsDouble(), 1e-9);
            // Exactly one mark must exist, at the dragged latitude, with locationType 3.
            assertEquals(3, watch(imei).marks.get(0).get("locationType").getAsInt());
        }

        LocationAlertAmapActivity again = openRow(R.string.setting_gohome, LocationAlertAmapActivity.class);
        // The reopened map must centre its camera on the saved point, within 1e-6 degrees, before
        // the second drag.
        waitFor("the home point shown", () -> !markers(map(again, R.id.amend_mapview)).isEmpty()
                && Math.abs(map(again, R.id.amend_mapview).getCameraPosition().target.latitude - lat) < 1e-6);
        drag(again.findViewById(R.id.amend_mapview), 200, 300, 0, 100);
        double moved = markers(map(again, R.id.amend_mapview)).get(0).getPosition().latitude;
        // Moving an existing point answers with the update message and replaces the mark, so the
        // count stays at one.
        save(again, R.string.setting_update_success);
        synchronized (BackEnd.state()) {
            assertEquals(1, watch(imei).marks.size());
            assertEquals(moved, watch(imei).marks.get(0).get("lat").getAsDouble(), 1e-9);
        }
    }
}
