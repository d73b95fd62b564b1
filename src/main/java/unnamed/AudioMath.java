/*
 * Static float helpers for decibel gain, linear interpolation, absolute value and
 * note-to-frequency conversion.
 */
package unnamed;

public final class AudioMath
{
    public static float dbToGain(float dB)
    {
        return (float) Math.pow(10, 0.05f * dB);
    }

    public static float interpolate(float x0, float y0, float x1, float y1, float x)
    {
        float t = (x - x0) / (x1 - x0);
        return (1-t)*y0 + t*y1;
    }

    public static float abs(float x)
    {
        return x < 0f ? -x : x;
    }

    public static float midiToFrequency(float note)
    {
        // Note 57 gives 220 Hz and every 12 notes double it, so 69 gives 440 Hz.
        return (float) (220.0 * Math.pow(2, (note - 57) / 12f));
    }
}
