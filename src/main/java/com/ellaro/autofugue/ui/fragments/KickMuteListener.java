/*
 * Toggles mute on the audio engine's channel 0 and keeps the fragment's mute display and the lazer
 * controller's octave in step with the result.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class KickMuteListener implements ClickFunc {
    KickMuteListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        // On true the fragment applies the mute look and shiftOctave gets false; on false the mute
        // look is cleared and shiftOctave gets true.
        if(outer.audioEngine.toggleMute(0)) {
            outer.applyKickMute();
            outer.lazerController.shiftOctave(false);
            return;
        } else {
            outer.clearKickMute();
            outer.lazerController.shiftOctave(true);
            return;
        }
    }

    final PerformanceFragment outer;
}
