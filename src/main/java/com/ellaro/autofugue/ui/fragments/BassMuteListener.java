package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class BassMuteListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    BassMuteListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // The UI follows what toggleMute(3) returns at click time. Muted tints the button and
        // calls shiftOctave(false); otherwise it clears the tint and calls shiftOctave(true).
        if (performanceFragment.audioEngine.toggleMute(3)) {
            performanceFragment.applyBassMute();
            performanceFragment.lazerController.shiftOctave(false);
        } else {
            performanceFragment.clearBassMute();
            performanceFragment.lazerController.shiftOctave(true);
        }
    }
}
