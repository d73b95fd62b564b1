package unnamed;

/**
 * A peak limiter: the gain drops at once to keep every sample within ±1 and recovers slowly.
 */
public final class PeakNormalizer {

    private static final float RELEASE = 0.0005f;

    private float gain = 1f;

    public void process(final float[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            final float peak = Math.abs(buffer[i]) * gain;
            if (peak > 1f) {
                gain /= peak;
            }
            buffer[i] *= gain;
            gain = Math.min(1f, gain + RELEASE);
        }
    }
}
