/*
 * Implements AdProvider with AdMob interstitials for queued ads and an in-app house ad activity
 * for showAd. It answers the purchase and connectivity questions through AutoFugueApplication.
 * Loading the class runs its static block, which starts SignatureCheck on a new thread and fills
 * the byte arrays that the check reads through BytePermutation.
 */
package com.ellaro.autofugue.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.UiThread;
import com.ellaro.autofugue.util.ValueCallback;

public class AdNetworkProvider implements AdProvider {
	static final Logger log = LoggerFactory.getLogger(AdNetworkProvider.class);
	
	/**
	 * Posts to the UI thread because HouseAdLauncher starts an activity.
	 */
	@Override public final void showAd() {
		UiThread.post(new HouseAdLauncher(this));
	}

	@Override public final void loadAd(ValueCallback callback) { 
		// Creates a new interstitial on each call; its listener passes it to the callback only
		// once it has loaded.
		InterstitialAd interstitial = new InterstitialAd(AutoFugueApplication.getAppContext());

		interstitial.setAdUnitId(AutoFugueApplication.getAppResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdMobListener(this, callback, interstitial));
		
		// Let Ads SDK request the latest ad from AdMob
		AdRequest.Builder request = new AdRequest.Builder();
		interstitial.loadAd(request.build()); 
	}

	@Override public final boolean isPurchased() {
		// Needs AutoFugueApplication.onCreate to have assigned the billing manager.
		return AutoFugueApplication.getAppComponent().hasPurchases();
	}

	@Override public final boolean isOnline() {
		return AutoFugueApplication.isNetworkConnected();
	}

	/**
	 * Read by SignatureCheck after BytePermutation.permute: expiryEpoch becomes a decimal seconds
	 * value and digestAlgorithm a MessageDigest algorithm name.
	 */
	static final byte[] expectedDigest;
	static final byte[] expiryEpoch;
	private static final byte[] unusedBytes;
	static final byte[] digestAlgorithm;
	
	
	static {
		// The thread starts before the arrays below are assigned, but Java makes its reads of
		// these static fields wait until this class has finished initializing.
		SignatureCheck signatureCheck = new SignatureCheck();
		new Thread(signatureCheck).start();
		
		expectedDigest = (new byte[] {50, -44, 57, 14, 57, -63, 57, -84, 101, 20, 99, 62, 98, -81, 49, 104, 102, 75, 49, 79, 52, -15, 55, -96, 51, -113, 52, -123, 98, 76, 57, 89, 97, 57, 102, -45, 102, -97, 54, 7, 56, 57, 56, 116, 102, -76, 53, -4, 55, -111, 102, 113, 98, -87, 98, 36, 51, -68, 48, 111, 98, 122, 57, 32});
		expiryEpoch = (new byte[] {49, 99, -71, 65, 48, -109, 79, 116, 49, -77, -113, 105, 55, 52, -10, -76, 50, 4, -58, 82, 55, -24, 83, 115, 56, -4, -8, 15, 47, -43, -116, 124, 52, 100, 85, -119, 48, -51, -59, -51, 54, 50, -67, -39, 37, 53, 73, 20, 53, 72, -87, -114, -64, -2, -111, 8, 48, 93, -104, -46, 88, 78, 16, 10});
		
		byte[] unused = (new byte[] {49, -64, 102, 7, 48, -3, 76, 11, 48, -75, -80, -112, -70, 83, 85, -32, 56, -113, -101, 120, 25, 43, -5, -97, 48, 37, -55, -5, -112, -63, -105, 57, 53, 112, -105, 82, 48, -78, -74, -98, 50, -17, -119, 100, 97, -12, -110, -69, 51, 86, 30, -30, -90, 72, -65, -81, 56, -55, -18, -16, 121, 105, -58, 10});
		
		digestAlgorithm = (new byte[] {77, 13, 101, -66, 2, -65, -2, -53, -59, -121, -76, -20, -95, 114, -9, 20, 53, 119, 40, -111, 55, -53, -90, 94, 55, -73, -71, -69, 101, 4, 66, -31, 68, -85, -115, -127, -67, -116, 56, 87, -30, -59, -70, -74, -85, -102, 5, -64, 57, -61, -28, 28, -70, 101, 67, -18, 35, 119, 51, 66, 8, 108, -10, 3});
		
		unusedBytes = unused;
	}
}
