/*
 * One-method factory that builds a VisualEffect from a key, an EffectConfig and an int maxSize.
 */
package unnamed;

public interface VisualEffectFactory {
    VisualEffect create(Object key, EffectConfig config, int maxSize);
}
