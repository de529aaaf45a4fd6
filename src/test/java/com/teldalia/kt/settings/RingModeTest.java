package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;
import com.teldalia.kt.loc.activity.SettingCallReminderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RingModeTest extends SettingsTest {

    @Test
    public void setsRingModeAndReadsItBack() {
        String imei = loginWithWatch("T1601", "T1601_sv30_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        clickRow(list, R.id.function_set_list, R.string.setting_callreminder);
        SettingCallReminderActivity a = startedActivity(SettingCallReminderActivity.class);
        click(a, R.id.set_viberate_rl);
        click(a, R.id.ivTitleBtnRightText);
        waitFor("the watch's answer", () -> a.isFinishing());
        assertEquals(a.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        synchronized (BackEnd.state()) {
            assertEquals("0", BackEnd.state().watch(imei).sets.get("ringMode"));
        }

        reloadFromServer();
        SettingCallReminderActivity again = Robolectric.buildActivity(SettingCallReminderActivity.class).setup().get();
        assertTrue(shows((ImageView) again.findViewById(R.id.set_viberate_img), R.drawable.choose_con));
        assertTrue(shows((ImageView) again.findViewById(R.id.set_sound_img), R.drawable.no_choose));
    }
}
