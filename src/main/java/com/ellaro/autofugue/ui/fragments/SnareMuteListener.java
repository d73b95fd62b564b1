package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class SnareMuteListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    SnareMuteListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The UI follows what toggleMute(2) returns at click time. Muted tints the button and
        // calls shiftOctave(false); otherwise it clears the tint and calls shiftOctave(true).
        if (performanceFragment.audioEngine.toggleMute(2)) {
            performanceFragment.applySnareMute();
            performanceFragment.lazerController.shiftOctave(false);
        } else {
            performanceFragment.clearSnareMute();
            performanceFragment.lazerController.shiftOctave(true);
        }
    }
}
