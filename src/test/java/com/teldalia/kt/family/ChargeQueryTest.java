/*
 * Tests for the balance query screen. BackEnd is seeded with the text the watch's SIM answers,
 * "tariff" plus the query type, and the test drives a query either by the default button or by a
 * number typed in. It checks that both buttons are disabled while waiting and that the log, answer
 * and date hint are updated. After the activity is destroyed, a new instance still shows the last
 * answer or offers the remembered number.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackEnd;

import com.google.gson.JsonPrimitive;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.QueryChargeActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChargeQueryTest extends FamilyBase {

    /** What the watch's SIM answers to a balance (0) or data (1) query. */
    private static void simAnswers(String imei, String type, String text) {
        synchronized (BackEnd.state()) {
            // Stored under the state lock, where the backend's answer for this watch is read from.
            BackEnd.state().watch(imei).data.put("tariff" + type, new JsonPrimitive(text));
        }
    }

    /** The balance queried from Communication settings: the buttons wait, then the SIM's answer and its date are shown, also when the screen opens again. */
    @Test
    public void queriesTheBalance() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        simAnswers(imei, "0", "Balance 36.50");
        ActivityController<QueryChargeActivity> c = fromCommunicationSettings(R.string.getmore_qcharge, QueryChargeActivity.class);
        QueryChargeActivity a = c.get();

        // While a query is pending, both query buttons are disabled so a second query cannot
        // start. The log gains one line ending in a newline.
        click(a, R.id.btn_queryf_charge);
        assertFalse(a.findViewById(R.id.btn_queryf_charge).isEnabled());
        assertFalse(a.findViewById(R.id.btn_queryf_flow).isEnabled());
        assertEquals(a.getString(R.string.setting_querying_charge) + "\n", text(a, R.id.queryf_log));
        waitFor("the SIM's answer", () -> "Balance 36.50".equals(text(a, R.id.queryf_charge_tv)));
        assertTrue(a.findViewById(R.id.btn_queryf_charge).isEnabled());
        // The date uses the device's default zone, so the hint reads as "today" plus a space.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(String.format(a.getString(R.string.setting_queryf_hint), today + " "), text(a, R.id.queryf_hint));
        // The first screen is fully destroyed, so the new one can only show the answer from what
        // was kept.
        c.pause().stop().destroy();

        QueryChargeActivity again = Robolectric.buildActivity(QueryChargeActivity.class).setup().get();
        assertEquals("Balance 36.50", text(again, R.id.queryf_charge_tv));
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_queryf_charge).getVisibility());
    }

    /** A query sent to a number of one's own choosing; the number is offered again next time. */
    @Test
    public void queriesByAChosenNumberAndRemembersIt() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        simAnswers(imei, "0", "Balance 8.00");
        ActivityController<QueryChargeActivity> c = Robolectric.buildActivity(QueryChargeActivity.class).setup();
        QueryChargeActivity a = c.get();
        click(a, R.id.btn_change_input);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_queryf_input).getVisibility());
        // Sending with an empty number only shows the hint toast; no query is logged.
        click(a, R.id.btn_send_code);
        assertEquals(a.getString(R.string.setting_queryf_hint3), ShadowToast.getTextOfLatestToast());
        type(a, R.id.queryf_et, "10086");
        click(a, R.id.btn_send_code);
        assertEquals(String.format(a.getString(R.string.setting_querying01), "10086") + "\n", text(a, R.id.queryf_log));
        waitFor("the SIM's answer", () -> "Balance 8.00".equals(text(a, R.id.queryf_charge_tv)));
        // Runs main-looper work due in the next 200 ms before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        c.pause().stop().destroy();

        QueryChargeActivity again = Robolectric.buildActivity(QueryChargeActivity.class).setup().get();
        click(again, R.id.btn_change_input);
        // The first screen may also have opened a popup, so the wait is for one whose content
        // belongs to the new activity.
        waitFor("the recent numbers", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().getContentView().getContext() == again);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView numbers = (ListView) popup.getContentView().findViewById(R.id.simple_list);
        // Only the one number queried earlier is offered.
        assertEquals(1, numbers.getAdapter().getCount());
        numbers.performItemClick(shownRow(numbers, 0), 0, 0);
        assertEquals("10086", text(again, R.id.queryf_et));
    }
}
