/*
 * Handles the save button. It records an analytics event, then calls stopRecording, which stops
 * playback and shows either a save prompt or a toast.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

import unnamed.Analytics;

final class SaveOutputListener implements ClickFunc {
    final PerformanceFragment performanceFragment;

    SaveOutputListener(final PerformanceFragment fragment) {
        performanceFragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        Analytics.INSTANCE.performanceEvents.onRecordDuration();
        performanceFragment.stopRecording();
    }
}
