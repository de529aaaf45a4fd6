/*
 * Consumes every touch on its area by returning true from onTouchEvent, so views beneath it
 * receive none while it is visible. It has no drawing of its own.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent cover that takes every touch, so the views under it (the map during a track
 * playback) get none while it is shown.
 */
public class InterceptView extends View {

    public InterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
