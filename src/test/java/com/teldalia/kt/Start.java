/*
 * Runs its own launch test through JUnit from main and exits with 0 on success or 1 on failure,
 * printing the failures first. The test asks the package manager for the app's launcher Intent,
 * builds that activity through setup and visible, and lets the main looper run before drawing. It
 * then draws the decor view into a bitmap and saves it as a PNG at the path in the system property
 * start.screenshot.
 */
package com.teldalia.kt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the back-end stand-in, then the app (its Application and launcher activity)
 * under Robolectric, its host here; writes a screenshot of the first screen to target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Start.class);
        if (!r.wasSuccessful()) {
            System.err.println(r.getFailures());
        }
        // System.exit is needed for a non-zero status, because JUnitCore only returns a Result.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class name is loaded by reflection, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> c = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, launcher).setup().visible().get();
        // One second of main-looper time runs the posted and delayed work of the first screen
        // before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View d = a.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException if either side is zero, so this needs the layout done by
        // visible().
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        File out = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot of " + c.getSimpleName() + ": " + out.getAbsolutePath());
    }
}
