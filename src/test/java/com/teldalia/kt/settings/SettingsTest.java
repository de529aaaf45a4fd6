/*
 * Gives the settings tests shared helpers on top of AppTest. One opens a screen from a labelled
 * row of the function-settings list. Two wait until LoveSdk holds the watch's X2 settings, either
 * after logging in or after a forced fetch from the server. The last reads the value line of a
 * list row. Both X2 helpers poll the same map entry for the watch's imei.
 */
package com.teldalia.kt.settings;

import android.app.Activity;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.R;
import com.teldalia.kt.loc.LoveSdk;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;

/** Shared steps of the watch-settings tests: the screens of function settings, the values its rows show, the X2 settings. */
public abstract class SettingsTest extends AppTest {

    /** The screen that function settings' row bearing this label opens. */
    protected <T extends Activity> T fromFunctionSettings(int labelId, Class<T> screen) {
        return openFromList(FunctionSettingActivity.class, R.id.function_set_list, labelId, screen).get();
    }

    /** As loginWithWatch, once the watch's X2 settings have come too. */
    protected String loginWithX2Settings(String productId, String sVer) {
        String imei = loginWithWatch(productId, sVer);
        waitFor("the watch's X2 settings", () -> LoveSdk.getLoveSdk().x2SettingMap.get(imei) != null);
        return imei;
    }

    /** Drops the X2 settings the app keeps and reads the watches and their X2 settings from the server again. */
    protected void reloadX2FromServer(String imei) {
        // Clearing comes first so that the wait below has meaning. Without it, the old entry would
        // satisfy the condition before the reload had finished.
        LoveSdk.getLoveSdk().x2SettingMap.clear();
        reloadFromServer();
        waitFor("the watch's X2 settings", () -> LoveSdk.getLoveSdk().x2SettingMap.get(imei) != null);
    }

    /** The second line of the row (the value it shows). */
    protected static String rowValue(Activity a, int listId, int labelId) {
        return text(row(a, listId, labelId), R.id.getmore3_item_name2);
    }
}
