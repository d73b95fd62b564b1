package com.ellaro.autofugue.engine;

/**
 * Sample arithmetic and mixing operations for a voice in the music output.
 */
public interface VoiceProcessor {

    // Mixing
    public void mixSegment(float[] dst, float[] src,
                           int dstStart, int srcStart,
                           int count, float coef);

    public void renderChannels(float[][] channels, float[] left, float[] right,
                            int count, float coef, int offset);

    public float getGain();

    // Common math
    //////////////////

    public void addInto(float[] dst, float[] src, int count);
    public float dotProduct(float[] dst, float[] src, int count);
    public float process(float[] dst, float[] src, int count);
    public void multiply(float[] dst, float[] src, int count);
    public void subtract(float[] dst, float[] src, int count);

    public void reset();
    public void release();
}
