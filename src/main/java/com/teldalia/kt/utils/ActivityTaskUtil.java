/*
 * Tracks the app's foreground activity by class name. init must be called once with the
 * Application; its callbacks store the name on every resume and clear it when an activity of that
 * class is destroyed. isTopActivity reads the stored name. When none is stored, it asks the
 * ActivityManager for the top activity of the most recent task, then matches by full or simple
 * name.
 */
package com.teldalia.kt.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Which activity of the app is on top. The application registers the lifecycle callbacks
 * (init), so the answer follows the last resumed activity; without them the task list of the
 * ActivityManager is used.
 */
public class ActivityTaskUtil {

    /**
     * volatile, so a read on another thread sees the latest write made by the main-thread
     * callbacks.
     */
    private static volatile String topActivityName;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The name is cleared only when the destroyed activity has the stored class;
                // destroying any other activity leaves it.
                if (activity.getClass().getName().equals(topActivityName)) {
                    topActivityName = null;
                }
            }
        });
    }

    /**
     * True when the top activity's class name equals className (full name, or simple name such
     * as "MainActivity").
     */
    public static boolean isTopActivity(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        // Copied once, so both null checks and the match use the same value even if a callback
        // changes the field meanwhile.
        String top = topActivityName;
        if (top == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task is requested. A null manager or an empty list leaves top
            // null, and the method returns false.
            List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                top = tasks.get(0).topActivity.getClassName();
            }
        }
        if (top == null) {
            return false;
        }
        // The dot prefix limits the simple-name match to whole names: "MainActivity" matches
        // com.x.MainActivity but not com.x.OldMainActivity.
        return top.equals(className) || top.endsWith("." + className);
    }
}
