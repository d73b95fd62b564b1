package com.ellaro.autofugue.util;

import android.os.SystemClock;

/**
 * Measures the time since it was created or last reset.
 */
public class Stopwatch {
	private long start;

	public Stopwatch() {
		reset();
	}

	public void reset() {
		start = SystemClock.elapsedRealtime();
	}

	public long elapsedMillis() {
		return SystemClock.elapsedRealtime() - start;
	}
}
