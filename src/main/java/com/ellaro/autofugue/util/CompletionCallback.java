package com.ellaro.autofugue.util;

/**
 * Told when a piece of work has completed.
 */
public interface CompletionCallback {
	void onCompleted();
}
