package com.ellaro.autofugue.util;

/**
 * Receives a value when it is ready.
 */
public interface ValueCallback<T> {
	void accept(T value);
}
