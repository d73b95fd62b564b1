/*
 * Posts tasks, immediately or after a delay in milliseconds, to one shared Handler on the main
 * looper, so they run on the UI thread.
 */
package com.ellaro.autofugue.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class UiThread {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private UiThread() {
	}

	public static void post(Runnable task) {
		handler.post(task);
	}

	public static void postDelayed(long delayMs, Runnable task) {
		handler.postDelayed(task, delayMs);
	}
}
