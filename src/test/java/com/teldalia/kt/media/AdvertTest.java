/*
 * Publishes an advert on the fake backend, logs in and checks the home screen banner. The banner
 * appears once adverts load, hides and reappears as the grid below it is swiped, and a tap on a
 * page opens the advert's address in WebActivity with a title and sharing turned on. Adverts are
 * backend state shared with later tests, so they are cleared after each one.
 */
package com.teldalia.kt.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import backend.BackEnd;

import com.teldalia.kt.R;
import com.teldalia.kt.res.activity.WebActivity;

import org.junit.After;
import org.junit.Test;

/** The advert banner of the home screen. */
public class AdvertTest extends MediaBase {

    /** The adverts added here are taken down, or every later home screen would show them. */
    @After
    public void takeDownAdverts() {
        synchronized (BackEnd.state()) {
            BackEnd.state().adverts.clear();
        }
    }

    private static void swipe(View grid, float fromY, float toY) {
        // Both events share the down time; the up event comes 100 ms later at the new y, and the
        // looper is idled so posted visibility changes run.
        long t = SystemClock.uptimeMillis();
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheAdvertsAndOpensOne() {
        BackEnd.addAdvert("http://adv.example/toys", new byte[]{1, 2, 3});
        loginWithWatch("V118");
        View home = home(main());
        ViewPager banner = (ViewPager) home.findViewById(R.id.adv_pager);
        waitFor("the adverts", () -> banner.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();

        View grid = home.findViewById(R.id.gridview);
        // Swiping up from 200 to 100 hides the banner; swiping back down shows it again.
        swipe(grid, 200, 100);
        assertEquals(View.GONE, banner.getVisibility());
        swipe(grid, 100, 200);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The banner is measured and laid out by hand at 480 by 240 so the pager has child pages
        // to tap.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 240);
        assertTrue(banner.getChildCount() > 0);
        banner.getChildAt(0).findViewById(R.id.image_view).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://adv.example/toys", open.getStringExtra("url"));
        assertEquals(app.getString(R.string.adv_title), open.getStringExtra("title"));
        assertTrue(open.getBooleanExtra("isShare", false));
    }
}
