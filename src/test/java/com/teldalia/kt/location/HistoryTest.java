package com.teldalia.kt.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import backend.BackEnd;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.HistoryLocationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The day's track, point by point. */
public class HistoryTest extends LocationBase {

    @Test
    public void stepsThroughTheDaysTrack() {
        HistoryLocationActivity h = openTheDaysTrack();
        AMap map = map(h, R.id.history_amap);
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
        HistoryLocationActivity h = openFor(HistoryLocationActivity.class, imei).get();
        waitFor("today's track", () -> markers(map(h, R.id.history_amap)).size() >= 1);

        Calendar first = pickTheFirstOfLastMonth(h);

        waitFor("the answer", () -> app.getString(R.string.history_no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(markers(map(h, R.id.history_amap)).isEmpty());
        assertEquals(View.GONE, h.findViewById(R.id.history_ghl_ll).getVisibility());
        assertEquals(String.format(java.util.Locale.US, "%tF", first), text(h, R.id.history_data_tv));
    }

    /** The day's track playing, another day is picked: the walk stops with the old track, and the empty day shows. */
    @Test
    public void anotherDayPickedWhileWalkingStopsTheWalk() {
        HistoryLocationActivity h = openTheDaysTrack();
        AMap map = map(h, R.id.history_amap);
        click(h, com.teldalia.kt.R.id.ivTitleBtnRightButton);
        // the camera has reached the first point and the child walks towards the second
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3500));

        pickTheFirstOfLastMonth(h);
        waitFor("the answer", () -> app.getString(R.string.history_no_data).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5000));
        assertTrue(markers(map).isEmpty());
    }

    /** A watch that went through three points today; its history screen, once the track shows. */
    private HistoryLocationActivity openTheDaysTrack() {
        String imei = loginWith("KT04", w -> w.moveTo(39.90, 116.40));
        BackEnd.moveWatch(imei, 39.91, 116.41);
        BackEnd.moveWatch(imei, 39.92, 116.42);
        HistoryLocationActivity h = openFor(HistoryLocationActivity.class, imei).get();
        // one marker a point, and the walking child on the first
        waitFor("the track", () -> markers(map(h, R.id.history_amap)).size() == 4);
        return h;
    }

    /** Opens the calendar and taps the 1st of last month; returns that day. */
    private Calendar pickTheFirstOfLastMonth(HistoryLocationActivity h) {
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
        touch(days, x, y);
        return first;
    }
}
