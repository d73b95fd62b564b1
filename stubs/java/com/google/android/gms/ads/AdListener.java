/*
 * Stand-in for the ads SDK's AdListener (an ad service is not rebuilt): the callbacks the app's
 * listener overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
