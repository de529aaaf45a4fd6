/*
 * Sets a picture as the layout's background through CircleImageDrawable. The picture comes either
 * as a ready bitmap or as a drawable resource decoded here, and child views lay out over it as in
 * any RelativeLayout.
 */
package com.teldalia.kt.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background is a picture cut to a circle (head pictures with views on top).
 */
public class RoundBGRelativeLayout extends RelativeLayout {

    public RoundBGRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBGBitmap(Bitmap bitmap) {
        setBackground(new CircleImageDrawable(bitmap));
    }

    /**
     * @param resId a bitmap drawable
     */
    public void setBGResource(int resId) {
        // decodeResource gives null for a resource that is not a bitmap, and that null is passed
        // on unchecked.
        setBGBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }
}
