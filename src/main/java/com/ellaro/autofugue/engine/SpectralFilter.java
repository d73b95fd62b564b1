package com.ellaro.autofugue.engine;

import unnamed.AudioMath;

public final class SpectralFilter {
    private final int fftSize;
    private final int sampleRate;

    /**
     * Gain above the cutoff frequency in dB
     */
    private float gainDb;
    /**
     * Limiting frequency in Hz
     */
    private float cutoffHz;

    public SpectralFilter() {
        this.sampleRate = EngineSettings.getInstance().getSampleRate();
        this.fftSize = EngineSettings.getInstance().getFrameSize();

        gainDb = -6;
        cutoffHz = 2000;
    }

    /**
     * Filters the spectra into the buffers of the given synth state.
     *
     * @param synthState the bank on which to do the filtering
     * @param magnitudes values scaled into the right buffer
     * @param phases     values scaled into the center buffer
     */
    public final void filterSpectrum(SynthState synthState, float[] magnitudes, float[] phases) {
        // Spectral resolution
        final float binSize = sampleRate / fftSize;
        // Calculate the cutoff bin
        final int cutoffBin = (int) (cutoffHz / binSize);
        // Calculate the lower bin where band-limiting begins
        int lowerBin = cutoffBin - 10;
        final float gain = AudioMath.dbToGain(gainDb);
        // Only the first fftSize / 2 bins are written, so both buffers and both inputs need that
        // many.
        for (int bin = 0; bin < fftSize / 2; ++bin) {
            float gainLevel;
            // With sampleRate 44100 and fftSize 1024, integer division gives binSize 43, cutoffBin
            // 46 and lowerBin 36. Bins below 36 are zeroed, and from 46 up they get the full gain.
            if (bin < lowerBin) {
                // Silence all bins below the lower limit
                gainLevel = 0.0f;
            } else if (bin >= lowerBin && bin < cutoffBin) {
                // Ramp between the lower bin and the cutoff bin
                float binFromLower = bin - lowerBin;
                float weight = binFromLower * 0.1f;
                gainLevel = gain * weight + 0 * (1.0f - weight);
            } else {
                gainLevel = gain;
            }
            // Magnitudes go to rightBuffer and phases to centerBuffer, each scaled by the same
            // gain.
            synthState.rightBuffer[bin] = magnitudes[bin] * gainLevel;
            synthState.centerBuffer[bin] = gainLevel * phases[bin];
        }
    }
}
