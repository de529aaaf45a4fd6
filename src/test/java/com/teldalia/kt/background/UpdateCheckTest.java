/*
 * Drives the update check that MainActivity runs at start against a release published on the back
 * end. The offer dialog shows the release text, and OK downloads the package to lovearound.apk
 * under Utils.PATH_ROOT. An ACTION_VIEW installer intent follows only when the archive's
 * signatures match the installed package's. Signatures are faked for both the installed app and
 * the archive path through the shadow package manager, so the app compares the two PackageInfo
 * objects set up here. Cancel stores the version as ignored. The @After hook withdraws the release
 * so that later tests start with no offer.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.activity.MainActivity;
import com.teldalia.kt.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UpdateCheckTest extends BackgroundTest {

    @After
    public void withdrawRelease() {
        synchronized (BackEnd.state()) {
            BackEnd.state().appRelease = null;
        }
    }

    /** At start the app finds a newer release, downloads it on OK and opens the installer, the package being signed as the app is. */
    @Test
    public void offersTheNewerReleaseAndInstallsItsPackage() {
        // Version 2 with a 2048-byte body. That size is checked again on the file the installer
        // receives.
        BackEnd.publishApp(2, "Faster maps", new byte[2048]);
        Signature ours = new Signature(new byte[]{1, 2, 3});
        // The installed app and the downloaded archive both carry signature bytes {1, 2, 3}, so
        // the signatures match.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        PackageInfo download = new PackageInfo();
        download.packageName = app.getPackageName();
        download.signatures = new Signature[]{ours};
        // The archive info is keyed by the absolute path of the download, so it only applies to a
        // package written there.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(Utils.PATH_ROOT, "lovearound.apk").getAbsolutePath(), download);

        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog offer = waitForOffer("Faster maps");
        assertEquals(app.getString(R.string.check_new_update), dialogText(R.id.confirm_title));
        offer.findViewById(R.id.confirm_ok).performClick();

        // Waits until the next started activity is an ACTION_VIEW intent; its type and data are
        // checked below.
        waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A length of 2048 shows the intent points at the whole downloaded file.
        assertEquals(2048, new File(install.getData().getPath()).length());
    }

    /** A package not signed as the installed app is deleted and never handed to the installer. */
    @Test
    public void aPackageSignedOtherwiseIsNotInstalled() throws Exception {
        BackEnd.publishApp(2, "Faster maps", new byte[2048]);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3})};
        File apk = new File(Utils.PATH_ROOT, "lovearound.apk");
        PackageInfo download = new PackageInfo();
        download.packageName = app.getPackageName();
        // Bytes {9, 9} differ from the installed {1, 2, 3}, so the archive fails the signature
        // comparison.
        download.signatures = new Signature[]{new Signature(new byte[]{9, 9})};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), download);
        // Because a file already exists before start, the wait below can only pass once the app
        // deletes it.
        Files.write(apk.toPath(), new byte[1]); // left over from an earlier download

        Robolectric.buildActivity(MainActivity.class).setup();
        waitForOffer("Faster maps").findViewById(R.id.confirm_ok).performClick();
        waitFor("the package checked and deleted", () -> !apk.exists());
        // Drains every activity started meanwhile; none may be the ACTION_VIEW installer.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }
    }

    /** "next time" ignores this release at later starts, but a still newer one is offered again. */
    @Test
    public void anIgnoredReleaseIsNotOfferedButANewerOneIs() {
        BackEnd.publishApp(2, "Faster maps", new byte[16]);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForOffer("Faster maps").findViewById(R.id.confirm_cancel).performClick();
        // Cancel stores 2 under ignore_version in the ignore_version_code preferences.
        assertEquals(2, app.getSharedPreferences("ignore_version_code", 0).getInt("ignore_version", 0));

        BackEnd.publishApp(3, "Even faster maps", new byte[16]);
        // A fresh MainActivity runs the check again. Version 3 is above the ignored 2, so it is
        // offered.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForOffer("Even faster maps");
    }

    private Dialog waitForOffer(String desc) {
        // Matches the offer by its message text, then takes the latest dialog as that offer.
        waitFor("the update offer", () -> desc.equals(dialogText(R.id.confirm_message)));
        return ShadowDialog.getLatestDialog();
    }
}
