/*
 * Clips an ImageView's drawing to the largest circle that fits its padded content area and lets
 * the ImageView draw inside that clip.
 */
package com.teldalia.kt.res;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside a circle (head pictures).
 */
public class CircleImageView extends ImageView {

    private Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        mClipPath.reset();
        // For a 120x80 view with 10 px padding all round, the content is 100x60, so the circle has
        // centre (60, 40) and radius 30.
        mClipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
