/*
 * What AdManager needs from an ad source: showing and loading ads, plus purchase and network
 * state.
 */
package com.ellaro.autofugue.ads;

import com.ellaro.autofugue.util.ValueCallback;

public interface AdProvider {
	void showAd();
	void loadAd(ValueCallback callback); 
	boolean isPurchased();
	boolean isOnline();
}
