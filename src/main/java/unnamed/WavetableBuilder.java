package unnamed;

public final class WavetableBuilder
{
    /**
     * Sums numOvertones cosine harmonics, so wavetableBases needs at least that many entries.
     */
    public static float[] buildWavetable(int numOvertones, int wavetableLength, float[] wavetableBases, float shape)
    {
        // Two slots beyond the period allow reads at index+1 without wrapping. The last slot stays
        // 0.
        float[] wavetable = new float[wavetableLength + 2];

        float normalizationFactor = 0f;
        // normalization scaling factor to avoid clipping
        // cheapest way is to just do 1/max(abs(array))

        for (int overtone = 0; overtone < numOvertones; overtone++)
        {
            for (int sample = 0; sample < wavetableLength; sample++)
            {
                // 6.2831855 is 2π, so overtone k+1 completes k+1 cycles across the table. shape 1
                // shifts the phase by π, inverting each harmonic.
                wavetable[sample] += wavetableBases[overtone] *
                        Math.cos(sample * 6.2831855f / wavetableLength *
                        (overtone+1) + shape * Math.PI);

                // Tracks the largest magnitude, positive or negative, including partial sums. If
                // every sample stays 0, the factor stays 0 and scaling yields infinity or NaN.
                if (Math.abs(wavetable[sample]) > normalizationFactor)
                {
                    normalizationFactor = Math.abs(wavetable[sample]);
                }
            }
        }

        //copy the first sample to overshoot to simplify linear interpolation on edge
        wavetable[wavetableLength] = wavetable[0];

        //normalize amplitude to avoid clipping
        float normalizationFactor2 = 1 / normalizationFactor;

        //scale all components by normalized scaling factor
        for (int k=0; k < wavetable.length; k++)
        {
            // Includes the guard slot, so it keeps matching slot 0.
            wavetable[k] *= normalizationFactor2;
        }

        return wavetable;
    }
}
