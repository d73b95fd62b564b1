package com.ellaro.autofugue.ui.fragments;

import android.animation.ValueAnimator;

/**
 * Each frame of the endless lazer animator advances the lazer visuals to the current time.
 */
final class LazerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PerformanceFragment owner;

    LazerUpdateListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animator) {
        if (owner.lazerController != null) {
            owner.lazerController.onFrame(System.currentTimeMillis());
        }
    }
}
