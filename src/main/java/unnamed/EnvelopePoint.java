package unnamed;

/**
 * EnvelopePoints are used to represent the breakpoints of an Envelope.
 * 
 */
public final class EnvelopePoint {
	public float value;
	/**
	 * Seconds from envelope start, summed from the JSON durations.
	 */
	public float time;
	
	public EnvelopePoint(float time, float val) {
		super();

		this.time = time;
		this.value = val;
	}

	@Override
	public final String toString() {
		return "idx " + this.time + " val " + this.value;		
	}
}
