package com.teldalia.kt.family;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.CallTimeActivity;
import com.teldalia.kt.loc.activity.CommunicateSettingActivity;
import com.teldalia.kt.loc.activity.CommunicatefilterActivity;
import com.teldalia.kt.loc.longsocket.SocketManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CallFilterTest extends FamilyBase {

    private CommunicatefilterActivity filterScreen() {
        CommunicateSettingActivity menu = Robolectric.buildActivity(CommunicateSettingActivity.class).setup().get();
        clickRow(menu, R.id.communicate_set_list, R.string.communicate_filter);
        Intent open = nextStarted();
        assertEquals(CommunicatefilterActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CommunicatefilterActivity.class, open).setup().get();
    }

    private static boolean switchShows(CommunicatefilterActivity a, int drawable) {
        ImageView v = (ImageView) row((ListView) a.findViewById(R.id.Communicate_filter_list), 0).findViewById(R.id.getmore3_item_arrow);
        return v.getDrawable().getConstantState() == a.getDrawable(drawable).getConstantState();
    }

    /** Drops what the app keeps of the watches and asks the server again, as a new login does. */
    private void reloadFromServer() {
        LoveSdk.getLoveSdk().trackerData = null;
        SocketManager.addWearerQueryPkg();
        waitFor("the watches from the server", () -> LoveSdk.getLoveSdk().trackerData != null);
    }

    /** E6: strangers' calls let through (white list off) after the confirm dialog; the watch keeps it and the switch shows it again. */
    @Test
    public void switchesTheWhiteListOff() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        CommunicatefilterActivity a = filterScreen();
        assertEquals(a.getString(R.string.setting_whitelist2),
                text(row((ListView) a.findViewById(R.id.Communicate_filter_list), 0), R.id.getmore3_item_name));
        assertTrue(switchShows(a, R.drawable.kaiguan_kai));

        row((ListView) a.findViewById(R.id.Communicate_filter_list), 0).findViewById(R.id.getmore3_item_arrow).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.setting_wl_off_hint2), text(confirm.findViewById(R.id.confirm_message), R.id.confirm_message));
        confirm.findViewById(R.id.confirm_ok).performClick();
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(switchShows(a, R.drawable.kaiguan_guan));
        synchronized (BackEnd.state()) {
            assertEquals("0", BackEnd.state().watch(imei).sets.get("whiteList"));
        }

        reloadFromServer();
        assertTrue(switchShows(filterScreen(), R.drawable.kaiguan_guan));
    }

    /** E7: the X2's call time limited to one hour; the watch keeps it and the screen shows it when opened again. */
    @Test
    public void limitsTheX2CallTime() {
        String imei = loginWithWatch("X926", "X926_sv10_1");
        clickRow(filterScreen(), R.id.Communicate_filter_list, R.string.call_time_setting);
        Intent open = nextStarted();
        assertEquals(CallTimeActivity.class.getName(), open.getComponent().getClassName());
        CallTimeActivity a = Robolectric.buildActivity(CallTimeActivity.class, open).setup().get();
        ((RadioButton) a.findViewById(R.id.two_level_time)).performClick();
        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        assertEquals(120, serverData(imei, "x2Setting").getAsJsonObject().get("phone_call_time").getAsInt());

        LoveSdk.getLoveSdk().x2SettingMap.clear();
        LoveSdk.getLoveSdk().queryX2Settings();
        waitFor("the X2 settings", () -> LoveSdk.getLoveSdk().x2SettingMap.get(imei) != null);
        CallTimeActivity again = Robolectric.buildActivity(CallTimeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.two_level_time)).isChecked());
    }
}
