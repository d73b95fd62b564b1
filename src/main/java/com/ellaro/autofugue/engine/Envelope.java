/*
 * Holds attack, release and gain settings plus two fixed-size bands, and derives a one-pole
 * smoothing coefficient from the engine sample rate when built.
 */
package com.ellaro.autofugue.engine;

public final class Envelope {
    float attack = 0.05F;
    float release = 0.2F;
    public float gain = 0.0F;
    float feedback;
    float wet;
    public float[] bandA = new float[384];
    public float[] bandB = new float[170];

    public Envelope() {
        // one-pole low-pass coefficient for a 700 Hz cutoff (2 * PI * 700)
        double cosTerm = 2.0D - Math.cos(4398.22971502571D / EngineSettings.getInstance().getSampleRate());
        // With c = 2 - cos(w), feedback is sqrt(c*c - 1) - c, a value between -1 and 0, and wet =
        // 1 + feedback. The sample rate must be set in EngineSettings before construction.
        this.feedback = (float)(Math.sqrt(cosTerm * cosTerm - 1.0D) - 2.0D + Math.cos(4398.22971502571D / EngineSettings.getInstance().getSampleRate()));
        this.wet = this.feedback + 1.0F;
    }

}
