/*
 * Adapts a loaded AdMob interstitial to the Ad interface so AdManager can queue it and show it.
 */
package com.ellaro.autofugue.ads;

import com.google.android.gms.ads.InterstitialAd;

public final class AdMobAd implements Ad {
	private final InterstitialAd ad;
	
	
	public AdMobAd(InterstitialAd ad) { 
		this.ad = ad;
	}
	
	
	@Override public final void show() { 
		ad.show();
	}
}
