/*
 * Global audio tuning values, read and changed directly as public static fields.
 */
package unnamed;

public final class AudioConstants
{
    public static float mixAmount = 0.08f;
    public static float silenceThreshold = 0.000316f; // -70db threshold
    public static float maxFrequency = 5000f;
}
