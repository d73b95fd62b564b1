/*
 * Serializable snapshot that deep-copies up to 1380 SynthState entries from a 1380-slot ring,
 * starting at the given offset and wrapping.
 */
package com.ellaro.autofugue.engine;

import java.io.Serializable;

public class StateHistory implements Serializable {
    private static final long serialVersionUID = 8403587303067337023L;
    final int offset;
    final int length;
    final float scale;
    final SynthState[] states;

    StateHistory(int offset, int length, float scale, SynthState[] states) {
        this.offset = 0;
        this.length = length;
        this.scale = scale;
        this.states = new SynthState[Math.min(1380, length)];

        for(int i = 0; i < this.states.length; ++i) {
            // For example, offset 1300 and length 200 copy slots 1300..1379 and then 0..119.
            this.states[i] = states[(i + offset) % 1380].copy();
        }

    }
}
