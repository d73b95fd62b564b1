package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class HatMuteListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    HatMuteListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The UI follows what toggleMute(1) returns at click time. Muted tints the button and
        // calls shiftOctave(false); otherwise it clears the tint and calls shiftOctave(true).
        if (performanceFragment.audioEngine.toggleMute(1)) {
            performanceFragment.applyHatMute();
            performanceFragment.lazerController.shiftOctave(false);
        } else {
            performanceFragment.clearHatMute();
            performanceFragment.lazerController.shiftOctave(true);
        }
    }
}
