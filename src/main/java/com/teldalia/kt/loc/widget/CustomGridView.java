/*
 * GridView that watches vertical swipes and broadcasts one of two action strings depending on the
 * swipe direction. Every touch is still passed to the normal grid handling.
 */
package com.teldalia.kt.loc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.teldalia.kt.utils.SendBroadcasts;

public class CustomGridView extends GridView {

    private Context context;

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Y position of the last ACTION_DOWN, read again when the finger lifts.
     */
    private float downY = 0;

    public CustomGridView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Positive when the finger moved up: down at 200 and up at 150 gives 50.
                float detaetY = downY - ev.getY();
                // 在此自定义判断滑动距离
                if (detaetY > 30) {
                    // Moves under 30 pixels either way send nothing. Down at 200 and up at 240
                    // gives -40, which sends the show action instead.
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.hideadvview", context);
                } else if (detaetY < -30) {
                    SendBroadcasts.sendBoastcasts("com.teldalia.kt.showadvview", context);
                }
                break;

            default:
                break;
        }

        // The grid still handles the event, so scrolling and item clicks work as usual.
        return super.onTouchEvent(ev);
    }

}
