/*
 * Exercises the About screen reached from Mine: the version shown, and the update check against a
 * release published on the fake backend. It also covers the share and complaint actions and the
 * clear-cache row. The release is global backend state, so it is withdrawn after each test under
 * the BackEnd.state() lock.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.AboutUsActivity;
import com.teldalia.kt.res.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** About: the version, the update check, sharing, the complaint page; clearing the cache. */
public class AboutTest extends MediaBase {

    /** The release published here is withdrawn, or every later start would offer it. */
    @After
    public void withdrawRelease() {
        synchronized (BackEnd.state()) {
            BackEnd.state().appRelease = null;
        }
    }

    private AboutUsActivity about() {
        clickMineRow(mine(), R.string.about_tv);
        return waitForStarted(AboutUsActivity.class);
    }

    @Test
    public void showsTheVersionAndChecksForUpdates() {
        AboutUsActivity about = about();
        // With no release published, the update check only repeats the current version as a toast.
        assertEquals("Current version 1.0", text(about, R.id.about_version));
        click(about, R.id.about_update);
        waitForToast("Current version 1.0");

        // Publishes version 2 with its notes; the next check must offer it in a ConfirmDialog that
        // shows those notes.
        BackEnd.publishApp(2, "Faster maps", new byte[]{'P', 'K', 3, 4});
        click(about, R.id.about_update);
        waitFor("the new version offered", () -> ShadowDialog.getLatestDialog() instanceof com.teldalia.kt.res.ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Faster maps", text(dialog, R.id.confirm_message));
        dialog.findViewById(R.id.confirm_ok).performClick();
        // the package is not signed as the installed app is: it is not installed
        waitForToast(app.getString(R.string.update_faild));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sharesAndOpensTheComplaintPage() {
        String imei = loginWithWatch("V118");
        AboutUsActivity about = about();
        click(about, R.id.about_share);
        assertFalse(about.isFinishing());
        click(about, R.id.about_complain);
        WebActivity page = waitForStarted(WebActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The address is checked by its prefix and by the version, the watch model string and the
        // logged-in IMEI it carries.
        assertTrue(url, url.startsWith("http://faq.watchmaker.example/complain-mobile.html?os=android_"));
        assertTrue(url, url.contains("&v=1.0&tp=") && url.contains("V118_sv80_1") && url.contains(imei));
    }

    @Test
    public void clearsTheCache() {
        loginWithWatch("V118");
        java.io.File cached = new java.io.File(app.getCacheDir(), "old.tmp");
        try {
            // createNewFile returns false when the file already exists, so either outcome passes;
            // the IOException is rethrown unchecked because the test method declares no
            // exceptions.
            assertTrue(cached.createNewFile() || cached.exists());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // commit writes the preference at once, so it is present before the cache is cleared.
        app.getSharedPreferences("wifi_info", 0).edit().putString("home", "wifi").commit();
        clickMineRow(mine(), R.string.setting_clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        // Confirming removes the cached file and empties the wifi_info preferences before the
        // success toast appears.
        assertFalse(cached.exists());
        assertTrue(app.getSharedPreferences("wifi_info", 0).getAll().isEmpty());
        waitForToast(app.getString(R.string.operation_succ));
    }
}
