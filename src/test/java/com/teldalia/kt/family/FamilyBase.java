/*
 * Shared helpers for the family-number and contact tests, built on AppTest. A test logs in with
 * loginWithWatch, reaches a screen directly or through fromCommunicationSettings, finds rows with
 * shownRow and touches them with touchRow. The helpers read and write the watch's records only
 * inside synchronized (BackEnd.state()). storeNumbers seeds a record before a screen opens,
 * watchOnline changes whether the watch is reachable, and serverData returns a copy of what a save
 * left behind.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import backend.BackEnd;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.CommunicateSettingActivity;

import org.robolectric.android.controller.ActivityController;

/** What the contact and family-number tests share: a watch of a model and software, the rows as shown, what the server keeps. */
abstract class FamilyBase extends AppTest {

    /** As AppTest's, with the main screen the login opens passed over: the tests start their screens themselves. */
    @Override
    protected String loginWithWatch(String productId, String sVer) {
        String imei = super.loginWithWatch(productId, sVer);
        // Waits until the start of the main screen is recorded, then clears it. Later
        // startedActivity and startedIntent lookups then see only the screens the test opens
        // itself.
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        clearStarted();
        return imei;
    }

    /** The screen that communication settings' row bearing this label opens. */
    protected <T extends Activity> ActivityController<T> fromCommunicationSettings(int labelId, Class<T> screen) {
        return openFromList(CommunicateSettingActivity.class, R.id.communicate_set_list, labelId, screen);
    }

    /** The row (or cell) the list shows at this position (laid out anew, as on screen). */
    protected static View shownRow(AbsListView list, int position) {
        // A fresh measure and layout makes the children match the adapter's current data. The
        // 20000-pixel height lets the short lists in these tests lay out every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Children are indexed from the first visible row: with first visible 0, position 1 is
        // child 1.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("no row " + position, v != null);
        return v;
    }

    /** A finger put down on the row at this position and lifted after moving dx pixels (0 for a tap, negative to swipe left). */
    protected static void touchRow(ListView list, int position, int dx) {
        View r = shownRow(list, position);
        // An x of 600 lies inside the 1080-pixel width that shownRow lays out. y is the row's
        // vertical middle.
        float x = 600, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only the up event carries the dx offset, 100 ms after the down, with no move events
        // between them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Numbers (and names, relation pictures) the watch keeps in its extended family list. */
    protected static void storeNumbers(String imei, String key, String field, JsonObject... numbers) {
        synchronized (BackEnd.state()) {
            JsonArray list = new JsonArray();
            for (JsonObject o : numbers) {
                // The caller's objects are changed in place: each one gains a fresh id from the
                // state and is added itself, not a copy.
                o.addProperty("id", BackEnd.state().newId());
                list.add(o);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("imei", imei);
            kept.addProperty("lut", "");
            kept.add(field, list);
            // Replaces whatever the watch kept under key. The array sits under field, which may
            // differ from key, as with "fnsEx" and "fns".
            BackEnd.state().watch(imei).data.put(key, kept);
        }
    }

    protected static JsonObject number(String name, String mobile, int picId) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("mobile", mobile);
        o.addProperty("picId", picId);
        o.addProperty("source", 1);
        return o;
    }

    /** The watch goes on or off line at the server. */
    protected static void watchOnline(String imei, boolean online) {
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).online = online;
        }
    }

    /** A setting the server keeps for the watch, whole (null while unset). */
    protected static JsonElement serverData(String imei, String key) {
        synchronized (BackEnd.state()) {
            JsonElement e = BackEnd.state().watch(imei).data.get(key);
            // The deep copy lets assertions read the record after the lock is released without
            // sharing objects the back end may still change.
            return e == null ? null : e.deepCopy();
        }
    }
}
