/*
 * Each test logs in with an X926 watch and waits for its X2 settings. It then changes a setting
 * through a screen and checks the x2Setting object the fake backend keeps. The imei field is set
 * by loginWithX2 and read by serverX2, so loginWithX2 must run first in every test. Where
 * persistence is checked, reloadX2FromServer drops the app's cached copy, so the reopened screen
 * shows only what the server returned.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import backend.BackEnd;

import com.google.gson.JsonObject;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FastTemplateActivity;
import com.teldalia.kt.loc.activity.PostRemindActivity;
import com.teldalia.kt.loc.activity.RemindSettingActivity;
import com.teldalia.kt.loc.activity.TemplateActivity;
import com.teldalia.kt.loc.activity.WalkDisableActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The X2 kids' phone (model X926): walk-to-disable, posture and distance reminders, quick templates. */
public class X2RestrictionsTest extends SettingsTest {

    private String imei;

    private void loginWithX2() {
        imei = loginWithX2Settings("X926", "X926_sv10_1");
    }

    /**
     * Gson's deepCopy is taken while the lock is held, so the caller asserts on a snapshot that
     * later backend updates cannot change.
     */
    private JsonObject serverX2() {
        synchronized (BackEnd.state()) {
            return BackEnd.state().watch(imei).obj("x2Setting").deepCopy();
        }
    }

    @Test
    public void disablesThePhoneWhileWalking() {
        loginWithX2();
        WalkDisableActivity a = fromFunctionSettings(R.string.walk_disable, WalkDisableActivity.class);
        // On this screen the walk switch uses the distance_remind_arrow id. A single click sends
        // the change with no save button, and the success toast marks the answer.
        click(a, R.id.distance_remind_arrow);
        waitFor("the phone's answer", () -> a.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows((ImageView) a.findViewById(R.id.distance_remind_arrow), R.drawable.kaiguan_kai));
        assertEquals(1, serverX2().get("enabled_walk").getAsInt());

        reloadX2FromServer(imei);
        WalkDisableActivity again = Robolectric.buildActivity(WalkDisableActivity.class).setup().get();
        assertTrue(shows((ImageView) again.findViewById(R.id.distance_remind_arrow), R.drawable.kaiguan_kai));
    }

    @Test
    public void setsPostureAndDistanceReminders() {
        loginWithX2();
        // This screen is reached through the reminder-settings list, not through function
        // settings.
        PostRemindActivity a = openFromList(RemindSettingActivity.class, R.id.remind_set_list, R.string.post_remind, PostRemindActivity.class).get();
        click(a, R.id.sitting_remind_arrow);
        click(a, R.id.distance_remind_arrow);
        // Both switches are sent in one save, unlike the walk screen, which sends on every click.
        save(a, R.string.setting_success);
        JsonObject kept = serverX2();
        assertEquals(1, kept.get("enabled_sit_posture").getAsInt());
        assertEquals(1, kept.get("enabled_dis_warn").getAsInt());

        reloadX2FromServer(imei);
        PostRemindActivity again = Robolectric.buildActivity(PostRemindActivity.class).setup().get();
        assertTrue(shows((ImageView) again.findViewById(R.id.sitting_remind_arrow), R.drawable.kaiguan_kai));
        assertTrue(shows((ImageView) again.findViewById(R.id.distance_remind_arrow), R.drawable.kaiguan_kai));
    }

    /** The semester template: white list, weekday class times and the usage limits, in that order. */
    @Test
    public void appliesTheSemesterTemplate() {
        loginWithX2();
        FastTemplateActivity fast = Robolectric.buildActivity(FastTemplateActivity.class).setup().get();
        click(fast, R.id.semester_template_rl);
        // Peeking leaves the intent in the started queue for the next line. It also keeps the
        // intent at hand, so the result can later be delivered against it.
        Intent opened = shadowOf(fast).peekNextStartedActivity();
        TemplateActivity a = startedActivity(TemplateActivity.class);
        save(a, R.string.setting_success);
        JsonObject kept = serverX2();
        // The usage limits land in x2Setting. The weekday class times go to the watch's separate
        // forbid object, which is checked as substrings of its JSON text, such as 08001200.
        assertEquals(3, kept.get("template_type").getAsInt());
        assertEquals(3600, kept.get("phone_once_time").getAsInt());
        assertEquals("2200", kept.get("phone_off_time").getAsString());
        synchronized (BackEnd.state()) {
            String classTimes = BackEnd.state().watch(imei).obj("forbid").toString();
            assertTrue(classTimes, classTimes.contains("08001200") && classTimes.contains("14001700"));
        }

        // The result is delivered by hand because the two activities were built apart. Once it
        // arrives, fast marks the semester template as chosen and hides the easy one's mark.
        shadowOf(fast).receiveResult(opened, shadowOf(a).getResultCode(), null);
        assertEquals(View.VISIBLE, fast.findViewById(R.id.choose_semester_template).getVisibility());
        assertEquals(View.INVISIBLE, fast.findViewById(R.id.choose_easy_template).getVisibility());
    }
}
