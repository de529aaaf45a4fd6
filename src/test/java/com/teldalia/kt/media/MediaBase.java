/*
 * Gives the media tests one way in: build a fresh home screen, tap a tile by its label, then build
 * the started screen from the captured intent so its extras arrive exactly as the app sent them.
 */
package com.teldalia.kt.media;

import android.app.Activity;

import com.teldalia.kt.AppTest;
import com.teldalia.kt.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the media tests share: the screens the home grid's tiles open. */
abstract class MediaBase extends AppTest {

    /**
     * Each call builds a new MainActivity, so tiles are always tapped on a freshly set-up home
     * screen.
     */
    protected MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the home grid's tile bearing this label and returns the screen it opens. */
    protected <T extends Activity> T tile(int label, Class<T> type) {
        return tileController(label, type).get();
    }

    /**
     * Returns the controller so callers can pause, resume or destroy the opened screen themselves.
     */
    protected <T extends Activity> ActivityController<T> tileController(int label, Class<T> type) {
        clickTile(main(), label);
        return Robolectric.buildActivity(type, waitForStartedIntent(type)).setup();
    }
}
