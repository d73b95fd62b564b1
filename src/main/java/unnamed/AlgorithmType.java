/*
 * Names the three modulation algorithms an instrument can switch between.
 */
package unnamed;

public enum AlgorithmType {
    GENTLE_WAVE,
    ALIASED_THROBBING,
    PULSE_AND_SWAY
}
