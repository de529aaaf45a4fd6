/*
 * Flips the auto-answer switch in the function list and checks the toast, the server value and the
 * switch image. It then reloads from the server and checks that a fresh list still shows the
 * switch on.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AutoAnswerTest extends SettingsTest {

    @Test
    public void switchesAutoAnswerOnAndReadsItBack() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        // The switch is the arrow image of the setting_watchflip row, and it starts in the off
        // image.
        ImageView toggle = (ImageView) row(list, R.id.function_set_list, R.string.setting_watchflip).findViewById(R.id.getmore3_item_arrow);
        assertTrue(shows(toggle, R.drawable.kaiguan_guan));
        toggle.performClick();
        // The watch answers asynchronously, so the test waits for the success toast before reading
        // the server.
        waitFor("the watch's answer", () -> list.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // Turning the switch on stores "2" as the autoAnswer value.
        assertEquals("2", serverSet(imei, "autoAnswer"));
        assertTrue(shows((ImageView) row(list, R.id.function_set_list, R.string.setting_watchflip).findViewById(R.id.getmore3_item_arrow),
                R.drawable.kaiguan_kai));

        // Refreshes the app's settings from the server, so the new list reflects stored state.
        reloadFromServer();
        FunctionSettingActivity again = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        assertTrue(shows((ImageView) row(again, R.id.function_set_list, R.string.setting_watchflip).findViewById(R.id.getmore3_item_arrow),
                R.drawable.kaiguan_kai));
    }
}
