/*
 * Keeps a 16-step rhythm pattern and a beat period: construction copies the eighth row of patterns
 * into activeSteps, and setTempo converts a tempo into the length of one beat.
 */
package com.ellaro.autofugue.engine;

/**
 * RhythmPattern is a lightweight rhythm sequencer.
 */
public class RhythmPattern {
    private static final com.ellaro.autofugue.util.Logger log = com.ellaro.autofugue.util.LoggerFactory.getLogger(RhythmPattern.class);

    final int limit = 25;
    boolean enabled = false;
    /// The active steps, copied from one of the patterns
    int[] activeSteps = new int[16];
    int bufferSize = 256;
    int sampleRate = 22050;

    int offset = 0;
    int step = 0;

    /// The time in seconds per beat.
    float beatPeriod = 500f;

    float volume = 1;

    float swing = 0;

    float shift = 0;

    float jitter = 0;
    /**
     * Eight rows of 16 steps each, matching the length of activeSteps.
     */
    int[][] patterns = new int[][]{
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0},
            {1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0},
            {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1},
            {1, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 0, 1, 1, 0, 0},
            {0, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 1, 0, 0},
            {1, 0, 1, 1, 0, 0, 1, 0, 1, 0, 1, 0, 1, 1, 0, 0},
            {1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 0, 1, 1, 1, 1, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}

    };

    public RhythmPattern(int bufSize) {
        sampleRate = 22050;
        bufferSize = bufSize;

        loadPattern();
    }

    /**
     * Initializes this.activeSteps from the last pattern.
     */
    private void loadPattern() {
        // Copies element by element, so activeSteps stays its own array and later changes to it do
        // not alter patterns.
        int[] srcPattern = patterns[7];

        for (int i = 0; i < srcPattern.length; i++) {
            activeSteps[i] = srcPattern[i];
        }
    }

    public final void setTempo(int bpm) {
        // Seconds per beat; for example, 120 bpm gives 0.5.
        beatPeriod = 60.0f / bpm;
    }
}
