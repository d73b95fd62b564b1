/*
 * Attached to a drawer view of PerformanceFragment; it only toggles parent touch interception and
 * never consumes the event.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class DrawerTouchListener implements View.OnTouchListener {
    final PerformanceFragment owner;

    DrawerTouchListener(PerformanceFragment owner) {
        this.owner = owner;
    }

    // Keeps the parent from stealing the gesture while a finger is down.
    @Override
    public final boolean onTouch(View view, MotionEvent e) {
        // Only down and up are handled; every other action passes through unchanged.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PerformanceFragment.log.info("action down");
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                PerformanceFragment.log.info("action up");
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning false lets the view's own handling, such as scrolling and clicks, still run.
        return false;
    }
}
