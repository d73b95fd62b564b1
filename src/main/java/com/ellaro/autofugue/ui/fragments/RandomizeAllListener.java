/*
 * Randomizes the whole performance on click: after an analytics event it calls randomizeBeat with
 * false and then randomizeScore, in that order.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import unnamed.Analytics;

import com.ellaro.autofugue.util.ClickFunc;

final class RandomizeAllListener implements ClickFunc {
    RandomizeAllListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        Analytics.INSTANCE.performanceEvents.onRandomizeClicked();
        outer.randomizeBeat(false);
        outer.randomizeScore();
    }

    final PerformanceFragment outer;
}
