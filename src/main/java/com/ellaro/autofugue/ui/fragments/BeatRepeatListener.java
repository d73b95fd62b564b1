package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class BeatRepeatListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    BeatRepeatListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The tint and controller pause follow what toggleBeatRepeat() returns at click time: true
        // applies both, false clears both.
        if (performanceFragment.audioEngine.toggleBeatRepeat()) {
            performanceFragment.applyBeatRepeat();
            performanceFragment.lazerController.setPaused(true);
        } else {
            performanceFragment.clearBeatRepeat();
            performanceFragment.lazerController.setPaused(false);
        }
    }
}
