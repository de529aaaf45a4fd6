/*
 * Seeds the watch's app usage records in the back end and checks three usage screens: the
 * seven-day chart, one day's app list, and one app's detail. The chart is a custom view whose
 * per-day values and date label positions are read by reflection. Tapping a day therefore needs
 * the view measured, laid out and drawn first. Dates are computed from the device clock, so the
 * records always fall on today and yesterday.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.AppDailyUsageActiviy;
import com.teldalia.kt.loc.activity.AppDailyUsageDetailActiviy;
import com.teldalia.kt.loc.activity.AppUsageRecordActiviy;
import com.teldalia.kt.loc.widget.UsageRecordView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The X2's app usage: seven days, one day's apps, one app. */
public class UsageRecordTest extends MediaBase {

    /**
     * Builds one usage record in the form the back end serves it. The duration is in seconds,
     * durationDate is the day at midnight, and startTime is the day with the time of last use.
     */
    private static JsonObject use(String imei, String day, String pkg, String name, int seconds, int count, String last) {
        JsonObject u = new JsonObject();
        u.addProperty("imei", imei);
        u.addProperty("packageName", pkg);
        u.addProperty("name", name);
        u.addProperty("appName", name);
        u.addProperty("url", "");
        u.addProperty("duration", seconds);
        u.addProperty("durationCount", count);
        u.addProperty("durationDate", day + " 00:00:00");
        u.addProperty("startTime", day + " " + last);
        return u;
    }

    /** Taps the chart's date label of a day (0 the oldest of the seven), as the chart draws them. */
    private static void tapDay(UsageRecordView chart, int day) {
        // The chart places its date labels while drawing, so it is measured, laid out and drawn on
        // a 720 by 900 bitmap before its "menus" list is read.
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 900);
        chart.draw(new Canvas(Bitmap.createBitmap(720, 900, Bitmap.Config.ARGB_8888)));
        List<?> menus = ReflectionHelpers.getField(chart, "menus");
        UsageRecordView.Menus m = (UsageRecordView.Menus) menus.get(day);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN two pixels inside the label's position is enough to open that day.
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, m.menusX + 2, m.menusY + 2, 0));
    }

    @Test
    public void showsTheWeekThenADaysAppsThenOneApp() {
        String imei = loginWithWatch("X926");
        // Locale.US keeps the digits and format fixed. Yesterday is today less 86400000 ms, which
        // is one day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        synchronized (BackEnd.state()) {
            List<JsonObject> usage = BackEnd.state().watch(imei).usage;
            usage.add(use(imei, yesterday, "com.kids.puzzle", "Puzzle", 1200, 2, "18:00:00"));
            usage.add(use(imei, today, "com.kids.puzzle", "Puzzle", 1800, 3, "09:30:00"));
            usage.add(use(imei, today, "com.kids.paint", "Paint", 600, 5, "08:15:00"));
            // currentApp is what the get_cur_app button later reports.
            BackEnd.state().watch(imei).data.put("currentApp", new JsonPrimitive("Paint"));
        }
        AppUsageRecordActiviy week = tile(com.teldalia.kt.R.string.function_usagerecord, AppUsageRecordActiviy.class);
        UsageRecordView chart = (UsageRecordView) week.findViewById(R.id.app_usagerecordview);
        waitFor("the week's minutes", () -> {
            List<Integer> minutes = ReflectionHelpers.getField(chart, "values");
            // Index 6 is today: 1800 plus 600 seconds is 2400, or 40 minutes. Index 5 is
            // yesterday's 1200 seconds, or 20 minutes, and index 0 has no record, so it is 0.
            return minutes != null && minutes.size() == 7 && minutes.get(6) == 40;
        });
        List<Integer> minutes = ReflectionHelpers.getField(chart, "values");
        assertEquals(Integer.valueOf(20), minutes.get(5));
        assertEquals(Integer.valueOf(0), minutes.get(0));

        tapDay(chart, 6);
        AppDailyUsageActiviy day = waitForStarted(AppDailyUsageActiviy.class);
        // The day screen is titled with the tapped date in the same yyyy-MM-dd form.
        assertEquals(today, day.getTitle().toString());
        ListView apps = (ListView) day.findViewById(R.id.usagedailyrecord);
        assertEquals(2, apps.getAdapter().getCount());
        // Sorting by longest puts Puzzle (1800 s) first, while sorting by most uses puts Paint
        // first (5 uses against 3).
        click(day, R.id.btn_app_use_longest);
        assertEquals("Puzzle", text(row(apps, 0), R.id.item_usagerecord_title));
        click(day, R.id.btn_app_use_most);
        assertEquals("Paint", text(row(apps, 0), R.id.item_usagerecord_title));
        // The row's time ends with the hour and minute of the record's startTime, 08:15.
        assertTrue(text(row(apps, 0), R.id.item_usagerecord_time).endsWith(" 08:15"));

        click(day, R.id.get_cur_app);
        waitFor("the app in use", () -> text(day, R.id.curAppName).contains("Paint"));

        click(apps, 0);
        AppDailyUsageDetailActiviy paint = waitForStarted(AppDailyUsageDetailActiviy.class);
        assertEquals("Paint", text(paint, R.id.tv_app_name));
        // The detail screen shows Paint's 600 seconds and 5 uses.
        assertTrue(text(paint, R.id.tv_app_duration).endsWith(" 10分00秒"));
        assertTrue(text(paint, R.id.tv_app_times).contains(" 5"));
    }
}
