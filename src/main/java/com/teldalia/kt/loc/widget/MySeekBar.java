/*
 * SeekBar that ignores touch input, so users cannot drag its thumb.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context paramContext,
                     AttributeSet paramAttributeSet) {
        // Delegates to the three-argument constructor with the platform seekBarStyle attribute as
        // the default style.
        this(paramContext, paramAttributeSet, android.R.attr.seekBarStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super means touches are neither handled nor consumed, so
        // the thumb cannot be dragged.
        return false;
    }

}
