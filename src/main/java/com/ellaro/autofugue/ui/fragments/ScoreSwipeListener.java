package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class ScoreSwipeListener implements View.OnTouchListener {
    final PerformanceFragment owner;
    private float downX;

    ScoreSwipeListener(PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PerformanceFragment.log.info("score action down");
                downX = event.getX();
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                PerformanceFragment.log.info("score action up");
                view.getParent().requestDisallowInterceptTouchEvent(false);
                // The range is in raw pixels, not scaled by density. Down at x=100 and up at x=300
                // gives 200, which closes. Any leftward swipe is negative and never closes.
                int range = 150;
                float relX = event.getX() - downX;
                // a long enough swipe to the right closes the song drawer
                if (relX > range) {
                    owner.drawerLayout.closeDrawer(owner.songDrawer);
                }
                break;
        }
        // false keeps the view's own touch handling running.
        return false;
    }
}
