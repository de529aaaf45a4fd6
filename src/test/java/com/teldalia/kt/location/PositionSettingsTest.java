package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.PositionSettingActivity;
import com.teldalia.kt.loc.activity.SettingLocationTimeActivity;
import com.teldalia.kt.loc.activity.SettingLoctionModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PositionSettingsTest extends LocationBase {

    private PositionSettingActivity settings;

    /** Opens the positioning settings and taps the row with this label. */
    private <T extends Activity> T openRow(int label, Class<T> screen) {
        settings = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.local_set_list);
        String name = app.getString(label);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.getmore3_item_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                Intent_ = null;
                return startedActivity(screen);
            }
        }
        throw new AssertionError("no row " + name);
    }
    static Object Intent_;

    private static String sets(String imei, String key) {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).sets.get(key);
        }
    }

    @Test
    public void setsTheLocationMode() {
        String imei = loginWithWatch("KT04");
        SettingLoctionModeActivity m = openRow(R.string.setting_loctype, SettingLoctionModeActivity.class);
        click(m, R.id.set_loctiontype_normal_rl);
        click(m, R.id.ivTitleBtnRightText);
        waitFor("the mode set", () -> m.isFinishing());
        System.out.println("MODE " + sets(imei, "locMode") + " toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheLocationInterval() {
        String imei = loginWithWatch("KT04");
        SettingLocationTimeActivity t = openRow(R.string.setting_loctime, SettingLocationTimeActivity.class);
        click(t, R.id.set_locationtime_onoff);
        SeekBar bar = (SeekBar) t.findViewById(R.id.set_locationtime_seekbar);
        bar.setProgress(45);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        click(t, R.id.ivTitleBtnRightText);
        waitFor("the interval set", () -> t.isFinishing());
        System.out.println("INTERVAL " + sets(imei, "locInterval") + " swh " + sets(imei, "locSwh") + " toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turnsSmsLocationOn() {
        String imei = loginWithWatch("KT04");
        settings = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.local_set_list);
        View row = list.getAdapter().getView(0, null, list);
        System.out.println("ROW0 " + ((TextView) row.findViewById(R.id.getmore3_item_name)).getText());
        row.findViewById(R.id.getmore3_item_arrow).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
        waitFor("sms location on", () -> "1".equals(sets(imei, "smslocSwh")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("SMS toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsTheWatchCity() {
        String imei = loginWithWatch("V118");
        com.teldalia.kt.loc.activity.CitySetActivity c = openRow(R.string.city_set, com.teldalia.kt.loc.activity.CitySetActivity.class);
        android.widget.EditText search = (android.widget.EditText) c.findViewById(R.id.search_city_content);
        search.setText("Hangzhou");
        float x = search.getWidth() - 2;
        long t = android.os.SystemClock.uptimeMillis();
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 5, 0));
        ListView list = (ListView) c.findViewById(R.id.search_city_list);
        waitFor("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(c, R.id.ivTitleBtnRightText);
        waitFor("the city set", () -> c.isFinishing());
        synchronized (BackEnd.state()) {
            System.out.println("CITY " + BackEnd.state().watch(imei).obj("city") + " toast " + ShadowToast.getTextOfLatestToast());
        }
        com.teldalia.kt.loc.activity.CitySetActivity c2 = Robolectric.buildActivity(com.teldalia.kt.loc.activity.CitySetActivity.class).setup().get();
        waitFor("current city", () -> ((TextView) c2.findViewById(R.id.current_city_position)).getText().length() > 0);
        System.out.println("CURRENT " + ((TextView) c2.findViewById(R.id.current_city_position)).getText());
    }

    @Test
    public void setsTheHomePoint() {
        String imei = loginWithWatch("V118");
        com.teldalia.kt.loc.activity.LocationAlertAmapActivity h = openRow(R.string.setting_gohome, com.teldalia.kt.loc.activity.LocationAlertAmapActivity.class);
        com.amap.api.maps.MapView mv = (com.amap.api.maps.MapView) h.findViewById(R.id.amend_mapview);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("HOME before " + markers(mv.getMap()) + " cam " + mv.getMap().getCameraPosition().target);
        long t = android.os.SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 300, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 150, 250, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 200, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (com.amap.api.maps.model.Marker mk : markers(mv.getMap())) System.out.println("HOME marker " + mk.getPosition());
        click(h, R.id.ivTitleBtnRightText);
        waitFor("home saved", () -> h.isFinishing());
        synchronized (BackEnd.state()) {
            System.out.println("MARKS " + BackEnd.state().watch(imei).marks + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
