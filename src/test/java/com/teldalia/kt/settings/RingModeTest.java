/*
 * Chooses vibrate on the call-reminder screen, checks that the server holds ring mode "0", and
 * opens the screen again from the function list. The second screen must show vibrate as chosen and
 * sound as not chosen without a new login.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingCallReminderActivity;

import org.junit.Test;

public class RingModeTest extends SettingsTest {

    @Test
    public void setsRingModeAndShowsItOnReopening() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        SettingCallReminderActivity a = fromFunctionSettings(R.string.setting_callreminder, SettingCallReminderActivity.class);
        click(a, R.id.set_viberate_rl);
        save(a, R.string.setting_success);
        // Vibrate is stored as ring mode "0".
        assertEquals("0", serverSet(imei, "ringMode"));

        // opened again in the same session: the saved mode, without a new login
        SettingCallReminderActivity again = fromFunctionSettings(R.string.setting_callreminder, SettingCallReminderActivity.class);
        assertTrue(shows((ImageView) again.findViewById(R.id.set_viberate_img), R.drawable.choose_con));
        assertTrue(shows((ImageView) again.findViewById(R.id.set_sound_img), R.drawable.no_choose));
    }
}
