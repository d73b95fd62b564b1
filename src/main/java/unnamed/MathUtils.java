/*
 * Linear mapping helper; inputs outside 0..1 extrapolate, e.g. lerp(1.5, 0, 10) = 15.
 */
package unnamed;

public final class MathUtils {

	/**
	 * Maps input from 0..1 onto min..max.
	 */
	public static float lerp(float input, float min, float max) {
		final float inputRange = 1;
		final float outputRange = max - min;
		return (input - 0) / inputRange * outputRange + min;
	}
}
