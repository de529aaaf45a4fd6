/*
 * Takes the legacy family-number screen from communication settings through a save and checks the
 * server's "fns" record. It then rebuilds the screen to see the numbers come back from the watch.
 */
package com.teldalia.kt.family;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.SettingFamilyNumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FamilyNumbersTest extends FamilyBase {

    /** From Communication settings a generation-3 watch opens the legacy list: two numbers typed and saved, kept by the watch, shown when the screen opens again. */
    @Test
    public void setsLegacyFamilyNumbersAndReadsThemBack() {
        String imei = loginWithWatch("KT01W", "KT01W_sv30_1");
        ActivityController<SettingFamilyNumActivity> c = fromCommunicationSettings(R.string.setting_familynum, SettingFamilyNumActivity.class);
        SettingFamilyNumActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.set_familynum_list);
        type(shownRow(list, 0), R.id.familynum_item_et_name, "13911112222");
        type(shownRow(list, 1), R.id.familynum_item_et_name, "13933334444");
        click(a, R.id.ivTitleBtnRightText);
        waitForToast(a.getString(R.string.setting_success));
        assertTrue(a.isFinishing());
        // The server keeps the typed rows in order, numbered from 1 under "no".
        assertEquals("[{\"no\":1,\"mobile\":\"13911112222\"},{\"no\":2,\"mobile\":\"13933334444\"}]",
                serverData(imei, "fns").getAsJsonObject().get("fns").toString());
        c.pause().stop().destroy();

        // Emptying the app's family-number map stops the second screen from filling its rows from
        // what the first left there, so the values must come from the server.
        com.teldalia.kt.loc.LoveSdk.getLoveSdk().familyNumberMap.clear();
        SettingFamilyNumActivity again = Robolectric.buildActivity(SettingFamilyNumActivity.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.set_familynum_list);
        // The rows fill only after the watch answers, so the test waits on the first row and then
        // reads the second directly.
        waitFor("the numbers from the watch", () -> "13911112222".equals(text(shownRow(list2, 0), R.id.familynum_item_et_name)));
        assertEquals("13933334444", text(shownRow(list2, 1), R.id.familynum_item_et_name));
    }
}
