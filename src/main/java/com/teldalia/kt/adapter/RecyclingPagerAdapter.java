/*
 * PagerAdapter base that keeps removed page views in a RecycleBin and hands one back to getView as
 * convertView, so subclasses only need to implement getView. destroyItem stores a view under its
 * position and view type. instantiateItem takes one back out, preferring a view last used at the
 * same position. notifyDataSetChanged moves the active views to scrap before the pager rebinds.
 */
package com.teldalia.kt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /**
     * A page whose getItemViewType returns this value bypasses the bin: it is never stored or
     * reused.
     */
    static final int IGNORE_ITEM_VIEW_TYPE = -1;

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount runs from this constructor, before subclass fields are set, so an
        // override must return a constant.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final int viewType = getItemViewType(position);
        View view = null;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            view = recycleBin.retrieveView(position, viewType);
        }
        view = getView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page object is its view itself, so identity is the match.
        return view == object;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);
}
