/*
 * Two-point moving average: each output is the mean of an input and the input before it, a gentle
 * low-pass.
 */
package unnamed;

public final class AverageFilter implements AudioFilter
{
    float previous = 0f;

    @Override
    public final void reset()
    {
        previous = 0f;
    }

    @Override
    public final void configure(float frequencyOffset, float Q)
    {
        // no params
    }

    @Override
    public final void setMode(int mode)
    {
        //no mode
    }

    @Override
    public final void process(float[] inputBuf, int numSamples)
    {
        float prev = previous;
        float cur = 0f;
        for (int i=0; i < numSamples; ++i)
        {
            cur = inputBuf[i];
            inputBuf[i] = (prev+cur) * 0.5f;
            prev = cur;
        }
        // Keeps the last raw input, not the averaged output, so the next block's first sample
        // pairs with it.
        previous = cur;
    }
}
