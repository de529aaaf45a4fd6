/*
 * Paints a bitmap as a circle through a clamped BitmapShader: onBoundsChange computes the shader
 * matrix that scales and centres the bitmap for the new bounds, and draw fills a circle on the
 * smaller side of the bounds with that shader. A null bitmap gives no shader, and nothing is
 * drawn.
 */
package com.teldalia.kt.res;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cut to a circle. The circle fills the smaller side of the bounds and the bitmap is
 * scaled to cover it, centred.
 */
public class CircleImageDrawable extends Drawable {

    private Bitmap mBitmap;
    private Paint mPaint;
    private BitmapShader mShader;
    private Matrix mMatrix = new Matrix();

    public CircleImageDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        if (bitmap != null) {
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Zero-size bitmaps are skipped so the scale below never divides by zero.
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        int size = Math.min(bounds.width(), bounds.height());
        // Scaling by the shorter side makes the bitmap cover the circle. For 100x100 bounds and a
        // 200x400 bitmap the scale is 0.5, the bitmap becomes 100x200 and is moved by (0, -50), so
        // its middle 100x100 lies under the circle.
        float scale = (float) size / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(bounds.exactCenterX() - mBitmap.getWidth() * scale / 2f,
                bounds.exactCenterY() - mBitmap.getHeight() * scale / 2f);
        mShader.setLocalMatrix(mMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mShader == null) {
            return;
        }
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size; otherwise the shorter bitmap side, matching the square the
        // circle fills.
        return mBitmap == null ? -1 : Math.min(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : Math.min(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
