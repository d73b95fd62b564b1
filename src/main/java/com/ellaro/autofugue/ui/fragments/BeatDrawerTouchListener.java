/*
 * Watches touches on the beat list: on down it records x and stops the parent from intercepting,
 * and on up a leftward drag of over 150 pixels closes the beat drawer.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * The beat drawer's counterpart of ScoreSwipeListener: a long leftward swipe on the list closes
 * the start-side drawer.
 */
final class BeatDrawerTouchListener implements View.OnTouchListener {
    final PerformanceFragment owner;
    private float downX;

    BeatDrawerTouchListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                // Down at x 400 and up at x 200 gives 200, which closes it; a rightward drag gives
                // a negative gap.
                if (downX - event.getX() > 150) {
                    owner.drawerLayout.closeDrawer(owner.beatDrawer);
                }
                break;
        }
        return false;
    }
}
