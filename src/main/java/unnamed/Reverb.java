/*
 * Feedback delay applied in place to a float buffer: each sample goes into two circular delay
 * lines whose taps feed back into themselves and crosswise into each other, and the output mixes
 * the dry sample with both taps. The state persists between process calls.
 */
package unnamed;

public final class Reverb {
	/**
	 * Dry level is kept as 1 minus the wet level, so a wet level of 0.035 gives the default dry
	 * level of 0.965.
	 */
	public final void setWetLevel(float wetLevel) {
		this.wetLevel = wetLevel;
		dryLevel = 1.0f - this.wetLevel;
	}
	
	public final void setLeftDelay(int leftDelay) {
		this.leftDelay = leftDelay;
	}
	
	public final void process(float[] rawBuffer) {
		int sampleCount = rawBuffer.length;
		// Each read index trails wp by its delay and is wrapped once, which assumes a delay
		// between 0 and len; for example, wp 100 with delay 8200 gives 100-8200+16396 = 8296.
		int rp0 = wp-leftDelay;
		if(rp0 < 0) {
			rp0 += len;
		}
		int rp1 = wp-rightDelay;
		if(rp1 < 0) {
			rp1 += len;
		}
		
		for(int i=0; i<sampleCount; i++) {
			float input = rawBuffer[i];
			float d0 = leftBuffer[rp0];
			float d1 = rightBuffer[rp1];
			
			leftBuffer[wp] = input + d0*leftFeedback + d1*crossFeedback;
			rightBuffer[wp] = input + d1*rightFeedback + d0*crossFeedback;
			
			rp0 = (rp0+1) % len;
			rp1 = (rp1+1) % len;
			wp = (wp+1) % len;
			
			rawBuffer[i] = input*dryLevel + (d0+d1)*wetLevel;
		}
	}
	
	public final void setLeftFeedback(float leftFeedback) {
		this.leftFeedback = leftFeedback;
	}
	
	public final void setRightDelay(int rightDelay) {
		this.rightDelay = rightDelay;
	}
	
	public final void setRightFeedback(float rightFeedback) {
		this.rightFeedback = rightFeedback;
	}
	
	public final void setCrossFeedback(float crossFeedback) {
		this.crossFeedback = crossFeedback;
	}

	// length of each delay line in samples
	private static final int len = 16396;

	float[] leftBuffer = new float[len];
	float[] rightBuffer = new float[len];
	float leftFeedback = 0.09f;
	float rightFeedback = 0.08f;
	float crossFeedback = 0.12f;
	float wetLevel = 0.035f;
	float dryLevel = 0.965f;
	int leftDelay = 8200;
	int rightDelay = 8700;
	int wp = 0;
}
