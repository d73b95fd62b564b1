package com.ellaro.autofugue.engine;

/**
 * Sample arithmetic and mixing operations for a voice in the music output.
 */
public interface VoiceProcessor {

    // Mixing
    public void mixSegment(float[] dst, float[] src,
                           int dstStart, int srcStart,
                           int count, float coef);

    public void renderPartials(float[][] channels, float[] left, float[] right,
                            int count, float coef, int offset);

    public float getGain();

    // Common math
    //////////////////

    public void smoothSpectrum(float[] dst, float[] src, int count);
    public float toPolar(float[] dst, float[] src, int count);
    public float windowFrame(float[] dst, float[] src, int count);
    public void forwardFft(float[] dst, float[] src, int count);
    public void inverseFft(float[] dst, float[] src, int count);

    public void reset();
    public void release();
}
