/*
 * Lays the buttons in the static ComposerLayout.llayouts array out on a circle around the centre
 * and gathers them back, using each button's own view animator. startAnimationsIn places the
 * number of buttons given by shownCount and hides the rest. startAnimationsOut returns every
 * button to the centre and hides each one when its animation ends. Both methods read that shared
 * array, so it must be filled before either is called. setLocType changes the count used by the
 * next expand.
 */
package com.teldalia.kt.res.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Moves the buttons of a ComposerLayout out of its centre onto a circle, and back. The buttons are
 * moved with property animations, so taps reach them where they are drawn.
 */
public class Animations {

    /**
     * Location type of a Wi-Fi fix that has hotspots; only then is the last button (position
     * correction) offered.
     */
    private static final int LOC_TYPE_WIFI = 2;

    private final ComposerLayout mLayout;
    private final int mRadius;
    /**
     * Not final: setLocType updates it, and shownCount reads it again on every expand.
     */
    private int mLocType;

    /**
     * @param centerType which position the menu belongs to (watch, phone or all); the circle is the
     *                   same for each
     */
    public Animations(ComposerLayout layout, int locType, int radius, int centerType) {
        mLayout = layout;
        mLocType = locType;
        mRadius = radius;
    }

    public void setLocType(int locType) {
        mLocType = locType;
    }

    private int shownCount() {
        int count = ComposerLayout.llayouts.length;
        // With four buttons and a non-Wi-Fi type this gives 3. A single button is always shown
        // whatever the type, so the menu is never empty.
        return (mLocType == LOC_TYPE_WIFI || count < 2) ? count : count - 1;
    }

    /**
     * 展开：按钮从中心移到圆周上，第一个在正上方，其余顺时针均分
     */
    public void startAnimationsIn(int durationMillis) {
        LinearLayout[] buttons = ComposerLayout.llayouts;
        int shown = shownCount();
        for (int i = 0; i < buttons.length; i++) {
            final View button = buttons[i];
            // A running collapse is stopped first. Translation and visibility are set only after
            // this, so nothing the stopped animation does on its way out survives.
            button.animate().cancel();
            if (i >= shown) {
                button.setVisibility(View.INVISIBLE);
                button.setClickable(false);
                continue;
            }
            // The angle starts at -90 degrees, which is straight up because screen y grows
            // downward, and steps by 360/shown. With 4 shown, button 1 sits at 0 degrees, a
            // translation of (mRadius, 0) to the right.
            double angle = Math.toRadians(-90 + 360.0 * i / shown);
            // Starting from the centre makes every expand run the full distance, even when the
            // previous collapse was cut short.
            button.setTranslationX(0);
            button.setTranslationY(0);
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
            // The animator belongs to the view and keeps its listener between runs.
            // setListener(null) drops the collapse's end listener, which would otherwise hide the
            // button when this expand finishes.
            button.animate()
                    .translationX((float) (mRadius * Math.cos(angle)))
                    .translationY((float) (mRadius * Math.sin(angle)))
                    .setDuration(durationMillis)
                    .setListener(null)
                    .start();
        }
        mLayout.invalidate();
    }

    /**
     * 收起：按钮移回中心后隐藏
     */
    public void startAnimationsOut(int durationMillis) {
        for (final LinearLayout button : ComposerLayout.llayouts) {
            button.animate().cancel();
            // Taps are disabled at once, before the buttons leave their places on the circle.
            button.setClickable(false);
            button.animate()
                    .translationX(0)
                    .translationY(0)
                    .setDuration(durationMillis)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The button is hidden only at the end, so it stays visible while it
                            // slides back.
                            button.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }
        mLayout.invalidate();
    }
}
