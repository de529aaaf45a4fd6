/*
 * Keeps two static lists of screens and closes them in bulk: each remove method copies its list,
 * empties it, then finishes every Activity in the copy that is not already finishing.
 */
package com.teldalia.kt.res;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open screens, so that a logout or a forced exit can close them all at once.
 * Screens add themselves in onCreate and remove themselves in onDestroy.
 */
public class AppUtils {

    /**
     * Static, so shared by the whole process; a screen stays referenced here until it removes
     * itself or a remove method runs.
     */
    public static List<Activity> activityS = new ArrayList<Activity>();

    /**
     * Top-level screens and their presenters, closed only on a full exit.
     */
    public static List<Object> activityTops = new ArrayList<Object>();

    public static void removeAllActivitys() {
        // A copy is walked, because each finished activity removes itself from the list later.
        List<Activity> list = new ArrayList<Activity>(activityS);
        activityS.clear();
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void removeTopActivitys() {
        List<Object> list = new ArrayList<Object>(activityTops);
        activityTops.clear();
        // Entries that are not Activities, such as presenters, are only dropped from the list,
        // with nothing called on them.
        for (Object top : list) {
            if (top instanceof Activity && !((Activity) top).isFinishing()) {
                ((Activity) top).finish();
            }
        }
    }
}
