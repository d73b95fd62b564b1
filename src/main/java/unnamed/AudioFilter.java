/*
 * Filter contract; the implementations shown rewrite the given buffer in place.
 */
package unnamed;

public interface AudioFilter
{
    public void reset();

    // discrete frequency in Hz
    public void configure(float frequencyOffset, float Q);

    public void setMode(int mode);

    public void process(float[] inputBuf, int numSamples);
}
