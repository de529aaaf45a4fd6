/*
 * Registers empty shadows for TabHost and its TabSpec, so Robolectric runs the real TabHost
 * methods.
 */
package com.teldalia.kt;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code under Robolectric, so the tab strip is filled. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * TabSpec's shadow has no methods either, so its real code runs too.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
