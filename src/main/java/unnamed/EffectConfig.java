/*
 * Immutable pivot and inversion settings for one visual effect, which LazerController passes to
 * the factory when it builds effects.
 */
package unnamed;

public final class EffectConfig {
    public final float pivotX;
    public final float pivotY;
    public final boolean inverted;

    public EffectConfig(float pivotX, boolean inverted) {
        this.pivotX = pivotX;
        // This constructor always sets pivotY to 0.
        this.pivotY = 0.0F;
        this.inverted = inverted;
    }
}
