/*
 * Decodes the GIF resource from android:src once, at construction, and draws it through Movie,
 * picking the frame from the time elapsed since play began. onDraw centres the frame and scales it
 * to fit, then schedules the next frame while the view is visible, so playback is a self-repeating
 * redraw loop. onVisibilityChanged resets the start time, so each showing begins at the first
 * frame.
 */
package com.teldalia.kt.res.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays the GIF named by android:src in a loop while the view is shown (the "voice playing"
 * animation). Without a GIF it draws nothing.
 */
public class GifMovieView extends View {

    private Movie mMovie;
    /**
     * Uptime in ms of the first drawn frame. 0 means not started, and the next onDraw sets it.
     */
    private long mMovieStart;

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        // This is 0 when android:src is absent, which leaves mMovie null and the view blank.
        int gifId = a.getResourceId(0, 0);
        a.recycle();
        if (gifId != 0) {
            mMovie = Movie.decodeStream(getResources().openRawResource(gifId));
        }
        // Movie drawing needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // Asks for the GIF's own size; resolveSize lets an exact or at-most parent spec
            // override it.
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-size movie would make the scale ratios below divide by zero.
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A GIF without timing reports 0, and 1000 keeps the modulo defined. At 2500 ms elapsed
        // with a 1000 ms loop, frame time 500 is shown.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        // Taking the smaller ratio keeps the whole GIF visible with its aspect ratio. A 100x50 GIF
        // in a 300x300 view gets scale 3, is drawn at 300x150, and is offset 75 down.
        float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // The loop stops by itself once the view is hidden, and onVisibilityChanged restarts it
        // when the view is shown again.
        if (getVisibility() == VISIBLE) {
            // Next frame.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Each showing plays from the first frame.
            mMovieStart = 0;
            invalidate();
        }
    }
}
