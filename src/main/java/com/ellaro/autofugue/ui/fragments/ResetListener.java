/*
 * Handles the reset button. It resets playback and, when the engine reports it is ready, rewinds
 * and starts playback again.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class ResetListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    ResetListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        performanceFragment.resetPlayback(performanceFragment.audioEngine.isReady());
    }
}
