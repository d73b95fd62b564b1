package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

/**
 * A spectral de-esser, run on each synthesized frame before the inverse FFT: it follows the level
 * of the bins above cutoff (one-pole, iirCoefficient) and, above threshold, scales them down by
 * ratio.
 */
public final class DeEsser implements OutputFilter {

    private float cutoff = 5000f;
    private float iirCoefficient = 0.2f;
    private float ratio = 3f;
    private float threshold = 0.1f;
    private float level;

    public void process(final float[] re, final float[] im) {
        final int first = Math.max(1, (int) (cutoff * re.length / EngineSettings.getInstance().getSampleRateFloat()));
        float energy = 0f;
        for (int k = first; k < re.length; k++) {
            energy += re[k] * re[k] + im[k] * im[k];
        }
        final int bins = Math.max(1, re.length - first);
        level += iirCoefficient * ((float) Math.sqrt(energy / bins) - level);
        if (level > threshold) {
            final float gain = (threshold + (level - threshold) / ratio) / level;
            for (int k = first; k < re.length; k++) {
                re[k] *= gain;
                im[k] *= gain;
            }
        }
    }

    public void setCutoff(final float value) {
        cutoff = value;
    }

    public void setIirCoefficient(final float value) {
        iirCoefficient = value;
    }

    public void setRatio(final float value) {
        ratio = value;
    }

    public void setThreshold(final float value) {
        threshold = value;
    }
}
