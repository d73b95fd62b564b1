package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class FilterFxListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    FilterFxListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The tint and controller lock follow what toggleFilterEffect() returns at click time: true
        // applies both, false clears both.
        if (performanceFragment.audioEngine.toggleFilterEffect()) {
            performanceFragment.applyFilterFx();
            performanceFragment.lazerController.setLocked(true);
        } else {
            performanceFragment.clearFilterFx();
            performanceFragment.lazerController.setLocked(false);
        }
    }
}
