package unnamed;

/**
 * A feed-forward compressor: an envelope follower (one-pole, iirCoefficient) drives a gain that
 * reduces the level above threshold by ratio, followed by a makeup gain.
 */
public final class Compressor {

    private float iirCoefficient = 0.01f;
    private float threshold = 0.5f;
    private float ratio = 4f;
    private float makeupGain = 1f;
    private float envelope;

    public void process(final float[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            envelope += iirCoefficient * (Math.abs(buffer[i]) - envelope);
            float gain = 1f;
            if (envelope > threshold) {
                gain = (threshold + (envelope - threshold) / ratio) / envelope;
            }
            buffer[i] *= gain * makeupGain;
        }
    }

    public void setIirCoefficient(final float value) {
        iirCoefficient = value;
    }

    public void setThreshold(final float value) {
        threshold = value;
    }

    public void setRatio(final float value) {
        ratio = value;
    }

    public void setMakeupGain(final float value) {
        makeupGain = value;
    }
}
