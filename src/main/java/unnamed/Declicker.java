package unnamed;

/**
 * Repairs clipped microphone samples: each run of samples at full scale is replaced by a line
 * between its unclipped neighbours.
 */
public final class Declicker {

    private static final float CLIP_LEVEL = 0.999f;

    private final int length;

    public Declicker(final int length) {
        this.length = length;
    }

    public void repairClipping(final float[] samples) {
        final int n = Math.min(length, samples.length);
        int i = 0;
        while (i < n) {
            if (Math.abs(samples[i]) < CLIP_LEVEL) {
                i++;
                continue;
            }
            final int start = i;
            while (i < n && Math.abs(samples[i]) >= CLIP_LEVEL) {
                i++;
            }
            final float before = start > 0 ? samples[start - 1] : 0f;
            final float after = i < n ? samples[i] : 0f;
            final int span = i - start + 1;
            for (int k = start; k < i; k++) {
                samples[k] = before + (after - before) * (k - start + 1) / span;
            }
        }
    }
}
