/*
 * Lets AdManager show a loaded ad without knowing which source it came from.
 */
package com.ellaro.autofugue.ads;

public interface Ad {
	void show();
}
