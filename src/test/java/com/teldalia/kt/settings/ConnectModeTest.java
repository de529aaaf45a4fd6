/*
 * Checks the connect-mode setting, which only a watch whose software string has "sms" offers. The
 * first test picks SMS plus TCP, saves, and confirms the value on the server. It then reopens the
 * list and the screen in the same session and checks both show the choice. The second test checks
 * that a watch without SMS gets no such row.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import android.widget.ImageView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;
import com.teldalia.kt.loc.activity.SettingConnectModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConnectModeTest extends SettingsTest {

    @Test
    public void setsSmsAndTcpModeAndShowsItOnReopening() {
        // The "_sms" part of the software string is what this test relies on to get the
        // connect-mode row.
        String imei = loginWithWatch("T1601", "T1601_sms_sv30_1");
        SettingConnectModeActivity a = fromFunctionSettings(R.string.setting_connectmode, SettingConnectModeActivity.class);
        click(a, R.id.set_smshttp_mode_rl);
        save(a, R.string.setting_success);
        // The SMS-and-HTTP row is stored as connect mode "2".
        assertEquals("2", serverSet(imei, "connectMode"));

        // the list and the screen opened again in the same session, without a new login
        FunctionSettingActivity again = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        // The list fills asynchronously, so the test waits until the row's value text names the
        // SMS-TCP mode.
        waitFor("the settings", () -> again.getString(R.string.set_connectmode_smstcp).equals(
                rowValue(again, R.id.function_set_list, R.string.setting_connectmode)));
        clickRow(again, R.id.function_set_list, R.string.setting_connectmode);
        SettingConnectModeActivity shown = startedActivity(SettingConnectModeActivity.class);
        // The chosen mode is marked with the choose_con image and the other with no_choose.
        assertTrue(shows((ImageView) shown.findViewById(R.id.set_smshttp_img), R.drawable.choose_con));
        assertTrue(shows((ImageView) shown.findViewById(R.id.set_tcp_img), R.drawable.no_choose));
    }

    /** The mode can only be chosen on a watch whose software speaks SMS. */
    @Test
    public void noConnectModeRowWithoutSms() {
        loginWithWatch("T1601", "T1601_sv30_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        assertFalse(hasRow(list, R.id.function_set_list, R.string.setting_connectmode));
        // The call-reminder row shows that the list loaded, so the missing row is due to the
        // software and not an empty list.
        assertTrue(hasRow(list, R.id.function_set_list, R.string.setting_callreminder));
    }
}
