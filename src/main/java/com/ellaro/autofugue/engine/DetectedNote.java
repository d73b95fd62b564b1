package com.ellaro.autofugue.engine;

/**
 * DetectedNote is a data object that holds information pertaining to a Note that has been detected in an incoming
 * audio signal.
 */
public final class DetectedNote {
    /// The total length in frames
    public int frameLength;

    public float confidence;
    public float loudness;
    public float accent, energy;

    public int pitch;
    public int startFrame;

    /**
     * onFrame sums these against its target length to pick how many notes fill a beat.
     */
    public float duration;
    public int rank, track;
}
