package unnamed;

/**
 * Modulators write this in applyTo; angle stays within min..max only when the lerp input is 0..1.
 */
public final class OutputFrame {

	/**
	 * Lower and upper angle limits.
	 */
	float minAngle;

	float maxAngle;

	/** Current angle between min & max. */
	float angle;

	/** Current amplitude. */
	float amplitude;

	/** Resulting color. */
	int color;

}
