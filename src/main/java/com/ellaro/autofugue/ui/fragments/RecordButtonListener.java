/*
 * Toggles recording for the inspiration fragment, switching the button icon between its record and
 * stop images to match.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.ui.activities.TabbedMainActivity;
import com.ellaro.autofugue.util.ClickFunc;

import unnamed.ToastUtil;

final class RecordButtonListener implements ClickFunc {
    RecordButtonListener(InspirationFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        if(outer.audioService.isRecording()) {
            outer.recordingView.setImageResource(R.drawable.record_inspiration);
            // A false result shows the not-enough-audio toast and stays on this page; true moves
            // on, and the host activity must be a TabbedMainActivity or the cast throws.
            if(!outer.stopRecording())
                ToastUtil.showToast(outer.getHostContext(), outer.getHostContext().getString(R.string.not_enough_audio_recorded));
            else {
                InspirationFragment.LOG.info("Starting Performance");
                ((TabbedMainActivity) outer.getActivity()).showPerformPage();
            }
        } else {
            outer.recordingView.setImageResource(R.drawable.record_stop);
            outer.startRecording();
        }
    }

    final InspirationFragment outer;
}
