/*
 * Logs in with a B200 watch and polls the push agent's tag list until it is exactly the one tag
 * B108. The helper reads the tags asynchronously and then drains the main looper so that the
 * callback has run before the value is read.
 */
package com.teldalia.kt.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.message.PushAgent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class PushTagTest extends BackgroundTest {

    /** After login the phone's push tag names the watch model; a B200 shares the B108 tag. */
    @Test
    public void pushTagFollowsTheWatchModel() {
        loginWithWatch("B200");
        waitFor("the B108 tag", () -> Collections.singletonList("B108").equals(tags()));
    }

    private List<String> tags() {
        AtomicReference<List<String>> tags = new AtomicReference<>();
        // The callback runs on the main looper, so the reference stays unset until the idle below.
        PushAgent.getInstance(app).getTagManager().list((ok, list) -> tags.set(list));
        shadowOf(Looper.getMainLooper()).idle();
        return tags.get();
    }
}
