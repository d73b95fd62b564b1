package com.ellaro.autofugue.ui.fragments;

import android.widget.SeekBar;

/**
 * While the scrubber is dragged, the voice is held at that point of the detected notes; letting go
 * releases the voice and returns the bar to 0.
 */
final class ScrubberChangeListener implements SeekBar.OnSeekBarChangeListener {
    final PerformanceFragment owner;

    ScrubberChangeListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser) {
            owner.scrubVoice(progress / 100f);
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        owner.resetVoice();
        seekBar.setProgress(0);
    }
}
