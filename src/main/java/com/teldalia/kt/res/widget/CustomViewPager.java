/*
 * A ViewPager subclass that adds no behaviour and only passes both constructors, in code and from
 * XML, to its parent.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
}
