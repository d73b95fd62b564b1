package unnamed;

/**
 * 
 * This enumerated type describes the states an envelope can be in.
 * 
 */
public enum EnvelopeState {
	ON,			// Envelope moving, not released
	RELEASE,	// Envelope moving, released
	/**
	 * render outputs 0; a non-retrigger noteOn restarts only from here.
	 */
	OFF,
	/**
	 * Gliding during negative time after a gradual retrigger.
	 */
	RESETTING
}
