package com.teldalia.kt.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.MonitorActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MonitorTest extends ChatBase {

    /** A watch whose family numbers are the given ones, logged in; returns its IMEI. */
    private String loginWithFamilyNumbers(String... numbers) {
        String name = uniqueName("1370");
        State.Account a = account(name, "pass123");
        String imei = String.valueOf(861000000000000L + Math.abs(name.hashCode()) % 100000000000L);
        watchOf(a, imei, "V118", "Kid");
        JsonArray fns = new JsonArray();
        for (int i = 0; i < numbers.length; i++) {
            JsonObject fn = new JsonObject();
            fn.addProperty("no", i + 1);
            fn.addProperty("mobile", numbers[i]);
            fns.add(fn);
        }
        JsonObject kept = new JsonObject();
        kept.add("fns", fns);
        synchronized (BackEnd.state()) {
            BackEnd.state().watch(imei).data.put("fns", kept);
        }
        login(name, "pass123");
        waitFor("the watch", () -> LoveSdk.getLoveSdk().getCurrentWearer() != null);
        return imei;
    }

    private MonitorActivity openMonitor(String imei) {
        return Robolectric.buildActivity(MonitorActivity.class, new Intent(app, MonitorActivity.class).putExtra("imei", imei)).setup().get();
    }

    @Test
    public void theWatchCallsAFamilyNumberBack() {
        String imei = loginWithFamilyNumbers("13800000001", "13800000002");
        MonitorActivity a = openMonitor(imei);
        assertEquals("Kid", ((TextView) a.findViewById(R.id.monitor_object)).getText().toString());
        ((EditText) a.findViewById(R.id.monitor_phone_num)).setText("13800000002");
        click(a, R.id.monitor_btn_monitor);
        waitFor("the watch's answer", () -> a.isFinishing());
        assertEquals(a.getString(R.string.monitor_send_success), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            JsonElement callback = BackEnd.state().watch(imei).data.get("callback");
            assertEquals("13800000002", callback.getAsString());
        }
    }

    @Test
    public void anEmptyNumberOrOneNotAFamilyNumberIsNotSent() {
        String imei = loginWithFamilyNumbers("13800000001");
        MonitorActivity a = openMonitor(imei);
        click(a, R.id.monitor_btn_monitor);
        assertEquals(a.getString(com.teldalia.kt.R.string.monitor_edit_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.monitor_phone_num)).setText("13900000009");
        click(a, R.id.monitor_btn_monitor);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.monitor_not_family_number), ((TextView) d.findViewById(R.id.hint_markerdrag_content)).getText().toString());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.hint_markerdrag_ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && Arrays.asList("SettingCTTSActivity", "NewFamilyNumSetting2Activity",
                "NewFamilyNumSettingActivity", "SettingFamilyNumActivity").contains(next.getComponent().getShortClassName().replaceAll(".*\\.", "")));
        synchronized (BackEnd.state()) {
            assertNull(BackEnd.state().watch(imei).data.get("callback"));
        }
    }
}
