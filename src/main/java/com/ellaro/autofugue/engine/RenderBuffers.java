/*
 * Mutable, package-visible holder for render state: rate, tempo, flags, filter states, read and
 * write indices, and two fixed-length channel buffers. The constructor sets only the block size,
 * and writes the rate again.
 */
package com.ellaro.autofugue.engine;

public final class RenderBuffers {
    int sampleRate = 22050;
    int tempo = 60;
    boolean looping = true;
    boolean muted = false;
    boolean soloed = false;
    int tempoBpm = 120;
    float volume = 0.5f;
    int blockSize = 256;
    final int bufferLength = 43320;
    double timeAccumulator = 0.0;
    double lastTime = 0.0;
    double lowPassState = 0, highPassState = 0, filterState = 0, feedbackState = 0;
    float envelopeLevel = 0;
    float masterGain = 0.30f;
    int writeIndex = 0;
    int readIndex = 0;
    int countdown = 100;
    int pendingCount = 0;
    int stepCounter = 0;
    /**
     * Values in ascending order from 1/16 to 64/16 = 4.0; 3/32 sits between 1/16 and 2/16.
     */
    final float[] rhythmRatios = {
            1.0f / 16,
            3.0f / 32.0f,
            2.0f / 16,
            3.0f / 16,
            4.0f / 16,
            6.0f / 16,
            8.0f / 16,
            12.0f / 16,
            16.0f / 16,
            24.0f / 16,
            32.0f / 16,
            48.0f / 16,
            64.0f / 16
    };

    /**
     * Each instance allocates its own 43320-sample buffer per channel.
     */
    float[] bufferLeft = new float[bufferLength];
    float[] bufferRight = new float[bufferLength];

    public RenderBuffers(int blockSize) {
        this.sampleRate = 22050;
        this.blockSize = blockSize;
    }
}
