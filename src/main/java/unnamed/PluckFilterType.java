package unnamed;

/**
 * Sets of filters that can be used to color the sound produced by a 
 * Karplus-Strong oscillator.
 * 
 */
enum PluckFilterType {
	AVERAGING,
	/**
	 * Matched by name against "sdl_filter_type"; any other value gives averaging.
	 */
	BIQUAD
}
