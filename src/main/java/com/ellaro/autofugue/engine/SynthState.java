/*
 * Serializable set of synth voice parameters plus three float buffers, each half the constructor
 * size. copy() returns a copy whose arrays are new, so a snapshot shares no buffer with the live
 * state.
 */
package com.ellaro.autofugue.engine;

import java.io.Serializable;
import java.util.Arrays;

public final class SynthState implements Serializable {

    private static final long serialVersionUID = 7717941113503630103L;

    int size;
    boolean enabled;

    float cutoff;
    float resonance;
    float drive;
    float amplitude;
    int stage;
    int phase;
    float pitch;
    int voices;
    float pan;
    float level;

    float[] leftBuffer;
    float[] rightBuffer;
    float[] centerBuffer;

    public SynthState(int size) {
        // Odd sizes round down, so a size of 7 gives three arrays of 3.
        leftBuffer = new float[size / 2];
        rightBuffer = new float[size / 2];
        centerBuffer = new float[size / 2];
    }

    final SynthState copy() {
        SynthState peer = new SynthState(size);
        peer.enabled = enabled;

        peer.cutoff = cutoff;
        peer.resonance = resonance;
        peer.drive = drive;
        peer.amplitude = amplitude;
        peer.stage = stage;
        peer.phase = phase;
        peer.pitch = pitch;
        peer.voices = voices;
        peer.pan = pan;
        peer.level = level;

        // The arrays are replaced with copies of the source arrays, so the copy's buffer lengths
        // follow the source rather than the size passed to its constructor.
        peer.leftBuffer = Arrays.copyOf(leftBuffer, leftBuffer.length);
        peer.rightBuffer = Arrays.copyOf(rightBuffer, rightBuffer.length);
        peer.centerBuffer = Arrays.copyOf(centerBuffer, centerBuffer.length);
        return peer;
    }
}
