/*
 * Checks that function settings offer no theme row for a logged-in T1601 watch.
 */
package com.teldalia.kt.settings;

import static org.junit.Assert.*;

import com.teldalia.kt.R;
import com.teldalia.kt.loc.activity.FunctionSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThemeTest extends SettingsTest {

    /** No watch supports setting its theme yet (FunUtils.isTrackerSupportThemeSet): no row leads there. */
    @Test
    public void noWatchOffersThemes() {
        loginWithWatch("T1601", "T1601_sv30_1");
        FunctionSettingActivity list = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        // The watch-time row must be present, so an empty or unloaded list cannot make the theme
        // row's absence pass by accident.
        assertTrue(hasRow(list, R.id.function_set_list, R.string.setting_watchtime));
        assertFalse(hasRow(list, R.id.function_set_list, R.string.setting_theme));
    }
}
