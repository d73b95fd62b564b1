/*
 * Gives the reset button press feedback by tinting it while a finger is down and removing the tint
 * on release.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

final class ResetTouchListener implements View.OnTouchListener {
    final PerformanceFragment owner;

    ResetTouchListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // darken the button while it is pressed, as the save button does
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 0x99000000 is ARGB: black at alpha 0x99, about 60 percent opaque.
                owner.resetButton.setColorFilter(0x99000000);
                break;
            case MotionEvent.ACTION_UP:
                owner.resetButton.clearColorFilter();
                break;
        }
        // False leaves the click to the button.
        return false;
    }
}
