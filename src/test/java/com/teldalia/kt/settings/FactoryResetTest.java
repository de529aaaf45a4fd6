/*
 * Runs a factory reset from the watch-settings screen and checks that ring mode returns to "2" on
 * the server and in the app's tracker data. It keeps the list's activity controller, pauses and
 * stops the list while the reset screen runs, and restarts it afterwards. This checks that the
 * list refreshes its call-reminder row on resume.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;
import com.teldalia.kt.loc.activity.SettingRestFactoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FactoryResetTest extends SettingsTest {

    @Test
    public void resetsTheWatchToFactorySettings() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        synchronized (BackEnd.state()) {
            // Starts ring mode at "0" so the reset's change to "2" can be seen.
            BackEnd.state().watch(imei).sets.put("ringMode", "0");
        }
        // Loads the seeded value into the app before the list is built.
        reloadFromServer();
        ActivityController<FunctionSettingActivity> c = Robolectric.buildActivity(FunctionSettingActivity.class).setup();
        FunctionSettingActivity list = c.get();
        clickRow(list, R.id.function_set_list, R.string.setting_watchset);
        // Moves the list through pause and stop, as when another screen covers it, so the restart
        // below runs its resume path.
        c.pause().stop();
        SettingRestFactoryActivity a = startedActivity(SettingRestFactoryActivity.class);
        click(a, R.id.btn_restfactory);
        ShadowDialog.getLatestDialog().findViewById(R.id.hint_markerdrag_ok).performClick();
        // The reset screen finishes only after the watch answers, so the test waits for that.
        waitFor("the watch's answer", () -> a.isFinishing());
        assertEquals(a.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2", serverSet(imei, "ringMode"));
        // The app's own copy is updated as well as the server's, and this is what the list reads
        // on resume.
        assertEquals(2, LoveSdk.getLoveSdk().trackerData.getWearerParaValue(imei, "ringMode"));

        c.restart().resume();
        // Reset ring mode 2 is shown as sound and vibrate in the call-reminder row.
        assertEquals(list.getString(R.string.set_sound_vibrate), rowValue(list, R.id.function_set_list, R.string.setting_callreminder));
    }
}
