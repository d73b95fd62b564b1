package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class SaveButtonTouchListener implements View.OnTouchListener {
    final PerformanceFragment performanceFragment;

    SaveButtonTouchListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // darken the button while it is pressed
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 0x99000000 is black at alpha 153 of 255 (60%). Only ACTION_UP or ACTION_CANCEL
                // removes it.
                performanceFragment.saveButton.setColorFilter(0x99000000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                performanceFragment.saveButton.clearColorFilter();
                break;
            default:
                break;
        }

        // Returns false so the click listener on the same button still receives the event.
        return false;
    }
}
