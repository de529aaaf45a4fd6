/*
 * Closes the activity once five minutes pass with no call to onActivity; the countdown starts at
 * construction, restarts in full on onActivity or onResume, and is cancelled on onPause or
 * shutdown.
 */
package com.teldalia.kt.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 * Only counts while the screen is shown.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    /**
     * Posts to the looper of the thread that builds this timer, so finishTask runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Starts the five minutes again.
     */
    public void onActivity() {
        // Removing the pending task first keeps just one countdown queued, so every call starts
        // the full delay again.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void onResume() {
        onActivity();
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
