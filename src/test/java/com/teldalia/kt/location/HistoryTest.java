package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import backend.BackEnd;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.HistoryLocationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** C7: the day's track, point by point. */
public class HistoryTest extends LocationBase {

    private HistoryLocationActivity openHistory(String imei) {
        return Robolectric.buildActivity(HistoryLocationActivity.class,
                new Intent(app, HistoryLocationActivity.class).putExtra("imei", imei)).setup().get();
    }

    private static AMap historyMap(HistoryLocationActivity h) {
        return ((MapView) h.findViewById(R.id.history_amap)).getMap();
    }

    @Test
    public void stepsThroughTheDaysTrack() {
        String imei = loginWith("KT04", w -> w.moveTo(39.90, 116.40));
        BackEnd.moveWatch(imei, 39.91, 116.41);
        BackEnd.moveWatch(imei, 39.92, 116.42);
        HistoryLocationActivity h = openHistory(imei);
        AMap map = historyMap(h);
        // one marker a point, and the walking child on the first
        waitFor("the track", () -> markers(map).size() == 4);
        List<LatLng> points = new ArrayList<>();
        for (Marker m : markers(map)) {
            points.add(m.getPosition());
        }
        assertTrue(points.containsAll(java.util.Arrays.asList(
                new LatLng(39.90, 116.40), new LatLng(39.91, 116.41), new LatLng(39.92, 116.42))));
        assertEquals(View.VISIBLE, h.findViewById(R.id.history_ghl_ll).getVisibility());
        assertTrue(text(h, R.id.loc_loctype_name).startsWith("Kid   20"));
        assertEquals(new LatLng(39.90, 116.40), map.getCameraPosition().target);
        assertEquals("39.900000, 116.400000", text(h, R.id.loc_loctype_address));

        click(h, R.id.ghl_data_next_ll);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(39.91, 116.41), map.getCameraPosition().target);
        assertEquals("39.910000, 116.410000", text(h, R.id.loc_loctype_address));
        click(h, R.id.ghl_data_next_ll);
        click(h, R.id.ghl_data_next_ll);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(39.92, 116.42), map.getCameraPosition().target);
        assertFalse(h.findViewById(R.id.ghl_data_next_ll).isEnabled());
        click(h, R.id.ghl_data_pre_ll);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(39.91, 116.41), map.getCameraPosition().target);
    }

    @Test
    public void tellsWhenADayHasNoTrack() {
        String imei = loginWithWatch("KT04");
        HistoryLocationActivity h = openHistory(imei);
        waitFor("today's track", () -> markers(historyMap(h)).size() >= 1);

        click(h, R.id.history_data);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        PopupWindow calendar = shadowOf(app).getLatestPopupWindow();
        View content = calendar.getContentView();
        content.findViewById(R.id.id_last_month).performClick();
        View days = content.findViewById(R.id.calendarView);
        // the 1st of last month: first row of days, in the column of its weekday
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        float x = days.getWidth() / 7f * (first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 0.5f);
        float y = days.getHeight() / 7f * 1.5f;
        long t = SystemClock.uptimeMillis();
        days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));

        waitFor("the answer", () -> app.getString(R.string.history_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(markers(historyMap(h)).isEmpty());
        assertEquals(View.GONE, h.findViewById(R.id.history_ghl_ll).getVisibility());
        assertEquals(String.format(java.util.Locale.US, "%tF", first), text(h, R.id.history_data_tv));
    }
}
