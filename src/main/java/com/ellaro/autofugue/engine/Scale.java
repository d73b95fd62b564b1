package com.ellaro.autofugue.engine;

/**
 * The scales that a score's harmony events name, as semitone steps above the root.
 */
public enum Scale {
	Major(0, 2, 4, 5, 7, 9, 11),
	Minor(0, 2, 3, 5, 7, 8, 10);

	final int[] intervals;

	Scale(int... intervals) {
		this.intervals = intervals;
	}
}
