package com.teldalia.kt.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keeps detached views, keyed by position and view type, so they can be reused
 * instead of being inflated again.
 */
public class RecycleBin {
    /**
     * activeViews is private and never grown here, so it always has length 0. As a result
     * scrapActiveViews moves nothing, and pruneScrapViews then empties every scrap pile.
     */
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private SparseArray<View> currentScrapViews;
    private SparseArray<View>[] scrapViews;
    private int viewTypeCount;

    /**
     * Creates one scrap pile per view type.
     */
    public void setViewTypeCount(int viewTypeCount) {
        // At least one pile is required, because pile 0 doubles as currentScrapViews.
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<View>();
        }
        this.viewTypeCount = viewTypeCount;
        currentScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    protected boolean isViewTypeValid(int viewType) {
        // IGNORE_ITEM_VIEW_TYPE (-1) and any other negative type are never moved to scrap.
        return viewType >= 0;
    }

    /**
     * @return A view from the ScrapViews collection. These are unordered.
     */
    View retrieveView(int position, int viewType) {
        if (viewTypeCount == 1) {
            return retrieveFromScrap(currentScrapViews, position);
        } else {
            // An out-of-range type yields null, so the adapter inflates a fresh view.
            return viewType >= 0 && viewType < scrapViews.length
                    ? retrieveFromScrap(scrapViews[viewType], position)
                    : null;
        }
    }

    /**
     * Adds a view to the recycler bin.
     *
     * @param scrap The view to add
     */
    void addScrapView(View scrap, int position, int viewType) {
        if (viewTypeCount == 1) {
            // Keyed by position, so a second scrap for the same position replaces and drops the
            // first.
            currentScrapViews.put(position, scrap);
        } else {
            // With several types, viewType must be between 0 and viewTypeCount - 1.
            scrapViews[viewType].put(position, scrap);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Clears the old delegate so the reused view does not keep accessibility behaviour
            // from its previous page.
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * Move all views remaining in activeViews to scrapViews.
     */
    void scrapActiveViews() {
        final View[] activeViews = this.activeViews;
        final int[] activeViewTypes = this.activeViewTypes;
        final boolean multipleScraps = viewTypeCount > 1;

        SparseArray<View> scrapViews = currentScrapViews;
        final int length = activeViews.length;
        for (int i = length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                final int whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                activeViewTypes[i] = RecyclingPagerAdapter.IGNORE_ITEM_VIEW_TYPE;

                if (!isViewTypeValid(whichScrap)) {
                    // Do not move views that should be ignored
                    continue;
                }

                if (multipleScraps) {
                    scrapViews = this.scrapViews[whichScrap];
                }
                scrapViews.put(i, victim);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        pruneScrapViews();
    }

    /**
     * Makes sure that no scrap pile is larger than activeViews, removing the extra cached views.
     */
    private void pruneScrapViews() {
        final int maxViews = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;
        for (int i = 0; i < viewTypeCount; ++i) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            // Example: a pile of 5 with maxViews 3 gives extras 2, which removes the entries at
            // indices 4 and 3, the highest positions. A pile at or below maxViews is left alone.
            final int extras = size - maxViews;
            size--;
            for (int j = 0; j < extras; j++) {
                scrapPile.remove(scrapPile.keyAt(size--));
            }
        }
    }

    /**
     * Get the view in <code>scrap</code> whose position property is equal
     * to <code>position</code>. If no view exists in <code>scrap</code> whose
     * position is <code>position</code>, return the last view in <code>scrap</code>.
     *
     * @param scrap    SparseArray containing views keyed by position
     * @param position Position we would like to receive
     * @return The retrieved view, or null if <code>scrap</code> was empty
     */
    static View retrieveFromScrap(SparseArray<View> scrap, int position) {
        // An exact position match is preferred. Otherwise the view with the highest position is
        // taken. Either way the returned view leaves the pile, and an empty pile returns null.
        final int size = scrap.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrap.keyAt(i);
                View view = scrap.get(fromPosition);
                if (fromPosition == position) {
                    scrap.remove(fromPosition);
                    return view;
                }
            }
            int index = size - 1;
            View r = scrap.valueAt(index);
            scrap.remove(scrap.keyAt(index));
            return r;
        } else {
            return null;
        }
    }
}
