/*
 * Holds an oscillator's active flag, amplitude, sample count and a fixed 2/π constant.
 */
package com.ellaro.autofugue.engine;

public final class Oscillator
{
	final double twoOverPi;
	boolean active;
	float amplitude;
	int sampleCount;

	public Oscillator(int sampleCount)
	{
		this.twoOverPi = 0.6366197723675814D;
		this.active = false;
		this.amplitude = 1.0F;
		this.sampleCount = 256;
		this.sampleCount = sampleCount;
	}
}
