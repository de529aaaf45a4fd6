/*
 * Supplies a page count and an icon resource id per page index.
 */
package com.teldalia.kt.res.widget;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
