/*
 * Tests MonitorActivity, which asks the watch to call a number back. The watch is set up with
 * family numbers in its back-end data under fns. A family number must be sent and stored as the
 * watch's callback. An empty field only gives a hint toast. A number that is not a family number
 * opens a dialog whose OK leads to a family-number settings screen, and nothing is sent.
 */
package com.teldalia.kt.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.BackEnd;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.MonitorActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MonitorTest extends ChatBase {

    /** A watch whose family numbers are the given ones, logged in; returns its IMEI. */
    private String loginWithFamilyNumbers(String... numbers) {
        // The lambda fills the watch's data map. The result is {"fns": {"fns": [...]}}, each entry
        // having a 1-based no and its mobile number.
        return loginWith("V118", w -> {
            JsonArray fns = new JsonArray();
            for (int i = 0; i < numbers.length; i++) {
                JsonObject fn = new JsonObject();
                // Positions start at 1, so the first number of the list gets no 1 and the second
                // gets no 2.
                fn.addProperty("no", i + 1);
                fn.addProperty("mobile", numbers[i]);
                fns.add(fn);
            }
            JsonObject kept = new JsonObject();
            kept.add("fns", fns);
            w.data.put("fns", kept);
        });
    }

    @Test
    public void theWatchCallsAFamilyNumberBack() {
        String imei = loginWithFamilyNumbers("13800000001", "13800000002");
        MonitorActivity a = openFor(MonitorActivity.class, imei).get();
        assertEquals("Kid", text(a, R.id.monitor_object));
        type(a, R.id.monitor_phone_num, "13800000002");
        click(a, R.id.monitor_btn_monitor);
        // Waits for the screen to finish, then checks the success toast and the stored callback.
        waitFor("the watch's answer", () -> a.isFinishing());
        assertEquals(a.getString(R.string.monitor_send_success), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            // The number the app asked the watch to call back is stored under callback.
            JsonElement callback = BackEnd.state().watch(imei).data.get("callback");
            assertEquals("13800000002", callback.getAsString());
        }
    }

    @Test
    public void anEmptyNumberOrOneNotAFamilyNumberIsNotSent() {
        String imei = loginWithFamilyNumbers("13800000001");
        MonitorActivity a = openFor(MonitorActivity.class, imei).get();
        // With the field empty, only the hint toast appears and no dialog is shown.
        click(a, R.id.monitor_btn_monitor);
        assertEquals(a.getString(com.teldalia.kt.R.string.monitor_edit_hint), ShadowToast.getTextOfLatestToast());
        type(a, R.id.monitor_phone_num, "13900000009");
        click(a, R.id.monitor_btn_monitor);
        assertEquals(a.getString(R.string.monitor_not_family_number), dialogText(R.id.hint_markerdrag_content));
        assertFalse(a.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Any of four family-number screens is accepted. The regex keeps only the part after the
        // last dot of the short class name.
        assertTrue(String.valueOf(next), next != null && Arrays.asList("SettingCTTSActivity", "NewFamilyNumSetting2Activity",
                "NewFamilyNumSettingActivity", "SettingFamilyNumActivity").contains(next.getComponent().getShortClassName().replaceAll(".*\\.", "")));
        synchronized (BackEnd.state()) {
            // No callback entry shows that nothing was sent in either case.
            assertNull(BackEnd.state().watch(imei).data.get("callback"));
        }
    }
}
