/*
 * Toggles performance playback: while the engine plays it records the play duration event, stops
 * playback and clears pendingRestart; otherwise it starts playback.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import unnamed.Analytics;

import com.ellaro.autofugue.util.ClickFunc;

final class PlayPauseListener implements ClickFunc {
    PlayPauseListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        if(outer.audioEngine.isPlaying()) {
            Analytics.INSTANCE.performanceEvents.onPlayDuration();
            outer.stopPlayback();
            outer.pendingRestart = false;
        } else
            outer.startPlayback();
    }

    final PerformanceFragment outer;
}
