/*
 * Covers the V118 app-mode setting and which function rows a V118 shows. The first test picks the
 * second mode, checks the backend's stored "appMode", and waits for a new screen to show that mode
 * from the server. The second test checks that older software lists no mode or anti-addiction row
 * but still lists silence time.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;
import com.teldalia.kt.loc.activity.SettingTrackerAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppModeTest extends SettingsTest {

    @Test
    public void setsTheWatchAppModeAndReadsItBack() {
        String imei = loginWithWatch("V118", "V118_sv30_1");
        SettingTrackerAppActivity a = fromFunctionSettings(R.string.setting_mode, SettingTrackerAppActivity.class);
        // The second option is stored as mode 1, as the assert below shows.
        click(a, R.id.mode_check2);
        save(a, R.string.operation_succ);
        synchronized (BackEnd.state()) {
            assertEquals(1, BackEnd.state().watch(imei).obj("appMode").get("mode").getAsInt());
        }

        SettingTrackerAppActivity again = Robolectric.buildActivity(SettingTrackerAppActivity.class).setup().get();
        ImageView second = (ImageView) again.findViewById(R.id.mode_check2);
        // The mode comes from the server asynchronously, so the test polls the check image.
        waitFor("the mode from the server", () -> shows(second, R.drawable.btn_checked));
        assertTrue(shows((ImageView) again.findViewById(R.id.mode_check1), R.drawable.btn_unchecked));
    }

    /** Before software 26 a V118 has no app mode. */
    @Test
    public void noAppModeOnOldV118Software() {
        loginWithWatch("V118", "V118_sv25_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        assertFalse(hasRow(list, R.id.function_set_list, R.string.setting_mode));
        assertFalse(hasRow(list, R.id.function_set_list, R.string.setting_antiaddiction));
        // The silence-time row is still there, so the list did load; the two missing rows are not
        // caused by an empty list.
        assertTrue(hasRow(list, R.id.function_set_list, R.string.setting_silencetime));
    }
}
