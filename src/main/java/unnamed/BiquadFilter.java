/*
 * Second-order IIR filter: configure turns a frequency and Q into low-pass, band-pass or notch
 * coefficients divided through by a0, and process applies them in place, keeping the last two
 * inputs and outputs in fields across calls. setMode must come before configure, because configure
 * reads mode to choose the formulas.
 */
package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;

public final class BiquadFilter implements AudioFilter
{
    double y1,y2,x1,x2;
    double b0, b1, b2, a0, a1, a2;
    int mode = 0;

    double outputGain = 1.0;

    @Override
    public final void reset()
    {
    }

    /**
     * Takes decibels; for example 6 dB gives a factor of about 2.
     */
    public final void setGainDb(float gain)
    {
        outputGain = AudioMath.dbToGain(gain);
    }

    @Override
    public final void configure(float frequencyOffset, float Q)
    {
        // The floor keeps alpha finite when Q is zero or negative.
        Q = Math.max(0.01f, Q);
        // Normalized angular frequency; for example 1000 Hz at a 44100 Hz sample rate gives about
        // 0.1425 radians.
        double omega = 2 * Math.PI * (frequencyOffset / EngineSettings.getInstance().getSampleRate());
        double cosine = Math.cos(omega);
        double alpha = Math.sin(omega) / (2f*Q);

        switch (mode)
        {
            case 0: //lpf
            {
                b0 = (1-cosine)/2;
                b1 = 1-cosine;
                b2 = (1-cosine)/2;
                a0 = 1+alpha;
                a1 = -2*cosine;
                a2 = 1-alpha;
                break;
            }

            case 2: //bpf
            {
                b0 = alpha;
                b1 = 0;
                b2 = -alpha;
                a0 = 1 + alpha;
                a1 = -2 * cosine;
                a2 = 1 - alpha;
                break;
            }
            case 3: //notch
            {
                b0 = (1 + cosine)/2;
                b1 = -(1 + cosine);
                b2 = (1 + cosine)/2;
                a0 = 1 + alpha;
                a1 = -2 * cosine;
                a2 = 1 - alpha;
                break;
            }

        }

        // After this the leading output coefficient is 1, so process never reads a0.
        b0 /= a0;
        b1 /= a0;
        b2 /= a0;
        a1 /= a0;
        a2 /= a0;
    }

    @Override
    public final void setMode(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void process(float[] inputBuf, int numSamples)
    {
        for (int i=0; i < numSamples; ++i)
        {
            float x = inputBuf[i];
            double y = (float) (b0*x - a1*y1 - a2*y2 + b1*x1 + b2*x2);
            y2 = y1;                    // y[n-2] = y[n-1];
            y1 = y;                     // y[n-1] = y[n];
            x2 = x1;                    // x[n-2] = x[n-1];
            x1 = x;                     // x[n-1] = x[n];

            // Only the written sample is scaled; y1 and y2 keep the unscaled output, so changing
            // the gain does not disturb the recursion.
            inputBuf[i] = (float) (y * outputGain);
        }
    }
}
