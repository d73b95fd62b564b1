/*
 * Stops the scrubber's parent from intercepting touches from finger down to finger up, so the
 * parent does not take over a drag along the bar.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the drag on the scrubber.
 */
final class ScrubberTouchListener implements View.OnTouchListener {
    final PerformanceFragment owner;

    ScrubberTouchListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // False still lets the seek bar track the drag itself.
        return false;
    }
}
