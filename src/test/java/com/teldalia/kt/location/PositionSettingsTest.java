package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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

/** C8-C12: the positioning settings and the screens their rows open. */
public class PositionSettingsTest extends LocationBase {

    private static View row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.getmore3_item_name)).getText().toString())) {
                row.setTag(R.id.getmore3_item_name, i);
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Opens the positioning settings and taps the row with this label. */
    private <T extends Activity> T openRow(int label, Class<T> screen) {
        PositionSettingActivity settings = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.local_set_list);
        View row = row(list, app.getString(label));
        int position = (Integer) row.getTag(R.id.getmore3_item_name);
        list.performItemClick(row, position, position);
        return startedActivity(screen);
    }

    private static String sets(String imei, String key) {
        synchronized (BackEnd.state()) {
            return watch(imei).sets.get(key);
        }
    }

    @Test
    public void setsTheLocationMode() {
        String imei = loginWithWatch("KT04");
        SettingLoctionModeActivity m = openRow(R.string.setting_loctype, SettingLoctionModeActivity.class);
        click(m, R.id.set_loctiontype_normal_rl);
        click(m, R.id.ivTitleBtnRightText);
        waitFor("the mode set", m::isFinishing);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", sets(imei, "locMode"));
    }

    @Test
    public void setsTheLocationIntervalAndPeriod() {
        String imei = loginWithWatch("KT04");
        SettingLocationTimeActivity t = openRow(R.string.setting_loctime, SettingLocationTimeActivity.class);
        click(t, R.id.set_locationtime_onoff);
        SeekBar bar = (SeekBar) t.findViewById(R.id.set_locationtime_seekbar);
        bar.setProgress(45);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(app.getString(R.string.set_locationtime_hint3), text(t, R.id.set_locationtime_hint));
        click(t, R.id.locationtime_item_start);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:30", text(t, R.id.locationtime_item_start));

        click(t, R.id.ivTitleBtnRightText);
        waitFor("the interval set", t::isFinishing);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("10", sets(imei, "locInterval"));
        assertEquals("1", sets(imei, "locSwh"));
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

        click(t, R.id.locationtime_item_end);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(t, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.set_locatiointime_period_hint), ShadowToast.getTextOfLatestToast());

        click(t, R.id.locationtime_item_end);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(t, R.id.locationtime_week_sel_tv);
        Dialog week = ShadowDialog.getLatestDialog();
        ListView days = (ListView) week.findViewById(R.id.dialog_list);
        for (int i = 0; i < 7; i++) {
            days.performItemClick(null, i, i);
        }
        week.findViewById(R.id.dialoglist_ok).performClick();
        click(t, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.set_quiettime_week_hint), ShadowToast.getTextOfLatestToast());

        assertFalse(t.isFinishing());
        assertNull(sets(imei, "locSwh"));
    }

    @Test
    public void turnsSmsLocationOn() {
        String imei = loginWithWatch("KT04");
        PositionSettingActivity settings = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        View row = row((ListView) settings.findViewById(R.id.local_set_list), app.getString(R.string.setting_smslocation));
        row.findViewById(R.id.getmore3_item_arrow).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_smsloc_hint), ((TextView) confirm.findViewById(R.id.hint_markerdrag_content)).getText().toString());
        confirm.findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("SMS location on", () -> "1".equals(sets(imei, "smslocSwh")));
        waitFor("the answer", () -> app.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setsTheWatchCity() {
        String imei = loginWithWatch("V118");
        CitySetActivity c = openRow(R.string.city_set, CitySetActivity.class);
        EditText search = (EditText) c.findViewById(R.id.search_city_content);
        search.setText("Hangzhou");
        tapSearchIcon(search);
        ListView list = (ListView) c.findViewById(R.id.search_city_list);
        waitFor("the city found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(c, R.id.ivTitleBtnRightText);
        waitFor("the city set", c::isFinishing);
        assertEquals("City set: Hangzhou", ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals("Hangzhou", watch(imei).obj("city").get("city").getAsString());
        }

        CitySetActivity again = Robolectric.buildActivity(CitySetActivity.class).setup().get();
        waitFor("the current city", () -> text(again, R.id.current_city_position).endsWith("Hangzhou"));
    }

    @Test
    public void asksForACityToSearchAndToSave() {
        loginWithWatch("V118");
        CitySetActivity c = openRow(R.string.city_set, CitySetActivity.class);
        tapSearchIcon((EditText) c.findViewById(R.id.search_city_content));
        assertEquals(app.getString(R.string.city_set_hint), ShadowToast.getTextOfLatestToast());
        click(c, R.id.ivTitleBtnRightText);
        assertEquals(app.getString(R.string.city_set_hint4), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }

    private static void tapSearchIcon(EditText search) {
        float x = search.getWidth() - 2;
        long t = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void setsAndMovesTheHomePoint() {
        String imei = loginWithWatch("V118");
        LocationAlertAmapActivity h = openRow(R.string.setting_gohome, LocationAlertAmapActivity.class);
        View mapView = h.findViewById(R.id.amend_mapview);
        waitFor("the map", () -> !markers(map2(h)).isEmpty());
        drag(mapView, 200, 300, -100, -100);
        double lat = markers(map2(h)).get(0).getPosition().latitude;
        click(h, R.id.ivTitleBtnRightText);
        waitFor("home saved", h::isFinishing);
        assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals(1, watch(imei).marks.size());
            assertEquals(lat, watch(imei).marks.get(0).get("lat").getAsDouble(), 1e-9);
            assertEquals(3, watch(imei).marks.get(0).get("locationType").getAsInt());
        }

        LocationAlertAmapActivity again = openRow(R.string.setting_gohome, LocationAlertAmapActivity.class);
        waitFor("the home point shown", () -> !markers(map2(again)).isEmpty()
                && Math.abs(map2(again).getCameraPosition().target.latitude - lat) < 1e-6);
        drag(again.findViewById(R.id.amend_mapview), 200, 300, 0, 100);
        double moved = markers(map2(again)).get(0).getPosition().latitude;
        click(again, R.id.ivTitleBtnRightText);
        waitFor("home moved", again::isFinishing);
        assertEquals(app.getString(R.string.setting_update_success), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals(1, watch(imei).marks.size());
            assertEquals(moved, watch(imei).marks.get(0).get("lat").getAsDouble(), 1e-9);
        }
    }

    private static com.amap.api.maps.AMap map2(Activity a) {
        return ((com.amap.api.maps.MapView) a.findViewById(R.id.amend_mapview)).getMap();
    }
}
