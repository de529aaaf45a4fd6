package com.teldalia.kt.family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldalia.kt.AppTest;
import com.teldalia.kt.loc.LoveSdk;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the contact and family-number tests share: a watch of a model and software, typing, toasts, what the server keeps. */
abstract class FamilyBase extends AppTest {

    /** A new account with one watch of this model and software version, logged in; returns the IMEI. */
    protected String loginWithWatch(String productId, String sVer) {
        String name = uniqueName("1360");
        State.Account a = account(name, "pass123");
        String imei = String.valueOf(860000000000000L + Math.abs(name.hashCode()) % 100000000000L);
        watchOf(a, imei, productId, "Kid");
        BackEnd.addWatch(imei, null, sVer);
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen the login opens; the tests start their screens themselves
        }
        return imei;
    }

    protected static void type(View v, int id, String text) {
        EditText e = (EditText) v.findViewById(id);
        assertTrue("no field " + v.getResources().getResourceEntryName(id), e != null);
        e.setText(text);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected void waitForToast(final String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row of a settings list (GetMore3 and its category screens) that bears this label. */
    protected static void clickRow(Activity a, int listId, int labelId) {
        ListView list = (ListView) a.findViewById(listId);
        String label = a.getString(labelId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (label.equals(text(row, com.teldalia.kt.R.id.getmore3_item_name).trim())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The row (or cell) the list shows at this position (laid out anew, as on screen). */
    protected static View row(AbsListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("no row " + position, v != null);
        return v;
    }

    /** A finger put down on the row at this position and lifted after moving dx pixels (0 for a tap, negative to swipe left). */
    protected static void touchRow(ListView list, int position, int dx) {
        View r = row(list, position);
        float x = 600, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Whether the app shows a dialog (its progress dialog) now. */
    protected static boolean dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The Intent of the screen the app started next. */
    protected Intent nextStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        return i;
    }

    /** Numbers (and names, relation pictures) the watch keeps in its extended family list. */
    protected static void storeNumbers(String imei, String key, String field, JsonObject... numbers) {
        synchronized (BackEnd.state()) {
            JsonArray list = new JsonArray();
            for (JsonObject o : numbers) {
                o.addProperty("id", BackEnd.state().newId());
                list.add(o);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("imei", imei);
            kept.addProperty("lut", "");
            kept.add(field, list);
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

    /** A setting the server keeps for the watch, whole (null while unset). */
    protected static JsonElement serverData(String imei, String key) {
        synchronized (BackEnd.state()) {
            JsonElement e = BackEnd.state().watch(imei).data.get(key);
            return e == null ? null : e.deepCopy();
        }
    }
}
