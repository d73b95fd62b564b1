/*
 * Low-pass stage whose cutoff drifts upward toward 8000 Hz on each processed block while unlocked,
 * and which can be locked at a fixed cutoff for fades. Both setters map a 0..1 scale onto MIDI
 * notes 0..119. process retunes the BiquadFilter on every call and filters the buffer in place.
 */
package com.ellaro.autofugue.engine;

import unnamed.AudioMath;
import unnamed.BiquadFilter;

public final class LowPassFilter {

    final int blockSize;
    final float sampleRate;
    boolean locked = false;
    BiquadFilter filter;
    float cutoff = 8000.0F;
    float resonance = 0.1F;
    float sweepRate = 2.0F;
    float bias = 0.0F;

    public LowPassFilter(int hopSize) {
        // Fixed at 22050 regardless of EngineSettings, and used only in the sweep exponent.
        this.sampleRate = 22050.0F;
        this.blockSize = hopSize;
        this.filter = new BiquadFilter();
        this.filter.setMode(0);
        this.filter.configure(this.cutoff, 0.2F);
    }

    private void applyCutoff(float cutoffValue) {
        // For example, a scale of 0.5 maps to note 59.5. The resulting frequency is clamped to
        // 20..8000 Hz, so scales at or below 0 give 20 Hz.
        this.cutoff = Math.min(8000.0F, Math.max(20.0F, AudioMath.midiToFrequency(119.0F * cutoffValue)));
    }

    public final void lockCutoff(float scale) {
        this.locked = true;
        this.resonance = 1.0F;
        this.applyCutoff(scale);
    }

    public final void process(float[] input) {
        if(!this.locked && this.cutoff < 8000.0F) {
            // Raises the cutoff to the power 1 + sweepRate * blockSize / sampleRate. For example,
            // with a block of 256 the exponent is about 1.0232, so 1000 Hz becomes about 1174 Hz.
            // The result is capped at 8000 Hz.
            this.cutoff = Math.min(8000.0F, (float) Math.pow((double)this.cutoff, (double)(this.sweepRate * ((float)this.blockSize / this.sampleRate) + 1.0F)));
        } else if(!this.locked && this.cutoff >= 8000.0F) {
            this.cutoff = 8000.0F;
        }

        // Resonance decays by 0.02 per unlocked call while above 0.1, so a value of 1.0 set by
        // lockCutoff takes about 45 calls to settle.
        if(!this.locked && this.resonance > 0.1F) {
            this.resonance = (float)((double)this.resonance - 0.02D);
        }

        this.filter.configure(this.cutoff, 1.0F);
        this.filter.process(input, input.length);
    }

    /**
     * Unlike lockCutoff, this leaves locked unchanged, so an unlocked filter resumes sweeping
     * upward from the new cutoff.
     */
    public final void setCutoff(float scale) {
        this.applyCutoff(scale);
    }
}
