package com.ellaro.autofugue.ui.fragments;

import com.ellaro.autofugue.engine.PlaybackListener;

/**
 * Engine callbacks. The start notice triggers startPlayback, and step changes and skips go
 * unchanged to the lazer controller.
 */
final class RecordingCallbacks implements PlaybackListener {
    RecordingCallbacks(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onPlaybackStarted() {
        PerformanceFragment.log2.debug("inspirationRecordingHasFinished");
        outer.startPlayback();
    }

    @Override
    public final void onStepChanged(int i) {
        outer.lazerController.onStepChanged(i);
    }

    @Override
    public final void onStepSkipped(int i) {
        outer.lazerController.onStepSkipped(i);
    }

    final PerformanceFragment outer;
}
