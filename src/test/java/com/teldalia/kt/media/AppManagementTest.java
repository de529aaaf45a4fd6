package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import backend.BackEnd;
import backend.State;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teldalia.kt.loc.R;
import com.teldalia.kt.loc.activity.AppAddActivity;
import com.teldalia.kt.loc.activity.AppManagementActivity;
import com.teldalia.kt.loc.activity.AppUseSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The apps on the X2 kids' phone: the list, downloads, adding one, and one app's use limit. */
public class AppManagementTest extends MediaBase {

    private static JsonObject app(String imei, String pkg, String name, int system) {
        JsonObject a = new JsonObject();
        a.addProperty("id", BackEnd.state().newId());
        a.addProperty("imei", imei);
        a.addProperty("packageName", pkg);
        a.addProperty("name", name);
        a.addProperty("appName", name);
        a.addProperty("url", "");
        a.addProperty("system", system);
        a.addProperty("useTime", 0);
        return a;
    }

    private static JsonObject catalogue(String pkg, String name) {
        JsonObject a = new JsonObject();
        a.addProperty("sm_name", name);
        a.addProperty("sm_intro", name + " for kids");
        a.addProperty("sm_url", "http://localhost/" + pkg + ".apk");
        a.addProperty("sm_picurl", "");
        a.addProperty("packageName", pkg);
        return a;
    }

    private String x2WithApps() {
        String imei = loginWithWatch("X926");
        synchronized (BackEnd.state()) {
            State.Watch w = BackEnd.state().watch(imei);
            w.apps.add(app(imei, "com.kids.puzzle", "Puzzle", 0));
            w.apps.add(app(imei, "com.kids.paint", "Paint", 1));
        }
        return imei;
    }

    private static JsonObject onWatch(String imei, String pkg) {
        synchronized (BackEnd.state()) {
            for (JsonObject a : BackEnd.state().watch(imei).apps) {
                if (pkg.equals(a.get("packageName").getAsString())) {
                    return a.deepCopy();
                }
            }
            return null;
        }
    }

    @Test
    public void listsTheAppsAllowsDownloadsAndAddsOne() {
        String imei = x2WithApps();
        synchronized (BackEnd.state()) {
            BackEnd.state().appStore.add(catalogue("com.kids.puzzle", "Puzzle"));
            BackEnd.state().appStore.add(catalogue("com.kids.abc", "ABC"));
        }
        AppManagementActivity apps = tile(com.teldalia.kt.R.string.function_app_manager, AppManagementActivity.class);
        GridView grid = (GridView) apps.findViewById(R.id.apps_gridview);
        waitFor("the phone's apps", () -> grid.getAdapter().getCount() == 2);
        assertEquals("Puzzle", text(row(grid, 0), R.id.tv_app_name));
        assertEquals(View.VISIBLE, apps.findViewById(R.id.rl_app_add).getVisibility());

        click(apps, R.id.rl_app_add);
        AppAddActivity add = waitForStarted(AppAddActivity.class);
        ListView store = (ListView) add.findViewById(R.id.app_list);
        waitFor("the app catalogue", () -> store.getAdapter().getCount() == 2);
        assertEquals(app.getString(R.string.app_installed), text(row(store, 0), R.id.app_operation));
        View abc = row(store, 1);
        assertEquals("ABC", text(abc, R.id.app_name));
        abc.findViewById(R.id.app_operation).performClick();
        waitForToast(app.getString(R.string.sending_success));
        synchronized (BackEnd.state()) {
            JsonArray sent = BackEnd.state().watch(imei).obj("pushedStories").getAsJsonArray("list");
            assertEquals("com.kids.abc", sent.get(0).getAsJsonObject().get("n").getAsString());
            assertEquals("2", sent.get(0).getAsJsonObject().get("t").getAsString());
        }

        click(apps, R.id.btn_app_ic);
        waitForToast(app.getString(R.string.setting_success));
        assertEquals(View.GONE, apps.findViewById(R.id.rl_app_add).getVisibility());
        synchronized (BackEnd.state()) {
            assertEquals(1, BackEnd.state().watch(imei).obj("x2Setting").get("enabled_down_app").getAsInt());
        }
    }

    @Test
    public void limitsAnAppsDailyUseAndUninstallsAnother() {
        String imei = x2WithApps();
        AppManagementActivity apps = tile(com.teldalia.kt.R.string.function_app_manager, AppManagementActivity.class);
        GridView grid = (GridView) apps.findViewById(R.id.apps_gridview);
        waitFor("the phone's apps", () -> grid.getAdapter().getCount() == 2);

        AppUseSettingsActivity puzzle = useSettings(apps, grid, 0);
        SeekBar limit = (SeekBar) puzzle.findViewById(R.id.sb_app_time_set);
        limit.setProgress(60);
        ((SeekBar.OnSeekBarChangeListener) puzzle).onStopTrackingTouch(limit);
        assertEquals(63, limit.getProgress());
        click(puzzle, com.teldalia.kt.R.id.ivTitleBtnRightText);
        waitForToast(app.getString(R.string.setting_success));
        assertTrue(puzzle.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).getResultCode());
        assertEquals(3600, onWatch(imei, "com.kids.puzzle").get("useTime").getAsInt());

        // a system app (Paint) is not removed; Puzzle is, once confirmed
        AppUseSettingsActivity paint = useSettings(apps, grid, 1);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(paint, R.id.btn_app_uninstall);
        assertSame(before, ShadowDialog.getLatestDialog());
        AppUseSettingsActivity again = useSettings(apps, grid, 0);
        click(again, R.id.btn_app_uninstall);
        ShadowDialog.getLatestDialog().findViewById(com.teldalia.kt.R.id.confirm_ok).performClick();
        waitFor("the app uninstalled", () -> onWatch(imei, "com.kids.puzzle") == null);
        assertTrue(again.isFinishing());
    }

    /** A use limit moved and left without saving is not shown the next time. */
    @Test
    public void aLimitLeftUnsavedIsNotKept() {
        x2WithApps();
        AppManagementActivity apps = tile(com.teldalia.kt.R.string.function_app_manager, AppManagementActivity.class);
        GridView grid = (GridView) apps.findViewById(R.id.apps_gridview);
        waitFor("the phone's apps", () -> grid.getAdapter().getCount() == 2);
        AppUseSettingsActivity puzzle = useSettings(apps, grid, 0);
        SeekBar limit = (SeekBar) puzzle.findViewById(R.id.sb_app_time_set);
        int shown = limit.getProgress();
        limit.setProgress(60);
        ((SeekBar.OnSeekBarChangeListener) puzzle).onStopTrackingTouch(limit);
        click(puzzle, com.teldalia.kt.R.id.ivTitleBtnLeftButton);

        AppUseSettingsActivity again = useSettings(apps, grid, 0);
        assertEquals(shown, ((SeekBar) again.findViewById(R.id.sb_app_time_set)).getProgress());
    }

    private AppUseSettingsActivity useSettings(AppManagementActivity apps, GridView grid, int i) {
        click(grid, i);
        ShadowActivity.IntentForResult open = shadowOf(apps).getNextStartedActivityForResult();
        assertEquals(AppUseSettingsActivity.class.getName(), open.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppUseSettingsActivity.class, open.intent).setup().get();
    }
}
