package com.ellaro.autofugue.ui.fragments;

import com.ellaro.autofugue.engine.PlaybackListener;

/**
 * Engine callbacks. The start notice triggers startPlayback; the tempo goes to the lazer
 * controller as its bpm, and the start of each beat as a beat.
 */
final class PlaybackCallbacks implements PlaybackListener {
    PlaybackCallbacks(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onPlaybackStarted() {
        PerformanceFragment.log.debug("inspirationRecordingHasFinished");
        outer.startPlayback();
    }

    @Override
    public final void onTempoChanged(int bpm) {
        outer.lazerController.setBpm(bpm);
    }

    @Override
    public final void onMeasureStarted(int beat) {
        outer.lazerController.onBeat(0);
    }

    final PerformanceFragment outer;
}
