/*
 * Tab host for support-library fragments, offering the two standard view constructors.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 忽略附加到窗口时抛出的异常
 */
public class CustomFragmentTabHost extends FragmentTabHost {
    public CustomFragmentTabHost(Context context) {
        super(context);
    }

    public CustomFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Any part of the superclass attach that ran before an Exception stays done. The rest is
        // skipped, and nothing is rethrown or logged.
        try {
            super.onAttachedToWindow();
        } catch (Exception e) {

        }
    }
}
