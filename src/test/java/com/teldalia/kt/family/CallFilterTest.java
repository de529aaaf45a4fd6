/*
 * Tests for the call filter screens reached from Communication settings: the white list switch on
 * a V118 and the call time limit on an X926. Each change is confirmed by a success toast, checked
 * in the backend's stored settings, and then read again on a freshly built screen after the app's
 * cached values are refetched.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.CallTimeActivity;
import com.teldalia.kt.loc.activity.CommunicatefilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CallFilterTest extends FamilyBase {

    /**
     * Each call opens a new filter screen, so a later call reads settings again rather than
     * reusing a screen.
     */
    private CommunicatefilterActivity filterScreen() {
        return fromCommunicationSettings(R.string.communicate_filter, CommunicatefilterActivity.class).get();
    }

    /**
     * The first row's arrow ImageView is the switch, and its drawable tells on from off.
     */
    private static boolean switchShows(CommunicatefilterActivity a, int drawable) {
        return shows((ImageView) shownRow((ListView) a.findViewById(R.id.Communicate_filter_list), 0).findViewById(R.id.getmore3_item_arrow), drawable);
    }

    /** Strangers' calls let through (white list off) after the confirm dialog; the watch keeps it and the switch shows it again. */
    @Test
    public void switchesTheWhiteListOff() {
        String imei = loginWithWatch("V118", "V118_sv80_1");
        CommunicatefilterActivity a = filterScreen();
        assertEquals(a.getString(R.string.setting_whitelist2),
                text(shownRow((ListView) a.findViewById(R.id.Communicate_filter_list), 0), R.id.getmore3_item_name));
        assertTrue(switchShows(a, R.drawable.kaiguan_kai));

        // Turning the list off asks for confirmation first; nothing is sent until confirm_ok.
        shownRow((ListView) a.findViewById(R.id.Communicate_filter_list), 0).findViewById(R.id.getmore3_item_arrow).performClick();
        assertEquals(a.getString(R.string.setting_wl_off_hint2), dialogText(R.id.confirm_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(switchShows(a, R.drawable.kaiguan_guan));
        synchronized (BackEnd.state()) {
            // The watch stores the white list as the string "0".
            assertEquals("0", BackEnd.state().watch(imei).sets.get("whiteList"));
        }

        // Reloading before building a new screen means the switch reflects what the server holds,
        // not this screen's state.
        reloadFromServer();
        assertTrue(switchShows(filterScreen(), R.drawable.kaiguan_guan));
    }

    /** The X2's call time limited to one hour; the watch keeps it and the screen shows it when opened again. */
    @Test
    public void limitsTheX2CallTime() {
        String imei = loginWithWatch("X926", "X926_sv10_1");
        clickRow(filterScreen(), R.id.Communicate_filter_list, R.string.call_time_setting);
        CallTimeActivity a = startedActivity(CallTimeActivity.class);
        ((RadioButton) a.findViewById(R.id.two_level_time)).performClick();
        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        assertEquals(120, serverData(imei, "x2Setting").getAsJsonObject().get("phone_call_time").getAsInt());

        // Clearing the cache and querying again makes the reopened screen read the refetched X2
        // settings.
        LoveSdk.getLoveSdk().x2SettingMap.clear();
        LoveSdk.getLoveSdk().queryX2Settings();
        waitFor("the X2 settings", () -> LoveSdk.getLoveSdk().x2SettingMap.get(imei) != null);
        CallTimeActivity again = Robolectric.buildActivity(CallTimeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.two_level_time)).isChecked());
    }
}
