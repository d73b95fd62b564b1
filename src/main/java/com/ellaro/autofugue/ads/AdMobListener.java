/*
 * Receives the load result for one interstitial request made by AdNetworkProvider.loadAd. On
 * success it wraps the interstitial in an AdMobAd and hands it to the callback, which AdManager
 * uses to enqueue it.
 */
package com.ellaro.autofugue.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ellaro.autofugue.util.ValueCallback;

final class AdMobListener extends AdListener {
	final AdNetworkProvider provider;
	
	private final ValueCallback callback;
	private final InterstitialAd ad;
	
	
	AdMobListener(AdNetworkProvider provider, ValueCallback callback, InterstitialAd ad) { 
		this.provider = provider;
		this.callback = callback;
		this.ad = ad;
	}
	
	
	@Override public final void onAdLoaded() {
		super.onAdLoaded();

		AdNetworkProvider.log.debug("onAdLoaded");

		// Callback to add the ad to a queue
		callback.accept(new AdMobAd(ad));
	}
	
	
	/**
	 * A failure is only logged and no ad reaches the queue, so the next load attempt waits for a
	 * later maybeShowAd that takes the network path.
	 */
	@Override public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		
		AdNetworkProvider.log.debug("onAdFailedToLoad errorCode=" + errorCode);
	}
}
