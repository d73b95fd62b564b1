/*
 * Opens HouseAdActivity from the application context; AdNetworkProvider.showAd posts this to the
 * UI thread.
 */
package com.ellaro.autofugue.ads;

import android.content.Intent;

import com.ellaro.autofugue.AutoFugueApplication;

final class HouseAdLauncher implements Runnable {
	final AdNetworkProvider provider;
	
	HouseAdLauncher(AdNetworkProvider provider) {
		this.provider = provider;
	}
	
	
	@Override public final void run() {
		Intent intent = HouseAdActivity.createIntent(AutoFugueApplication.getAppContext());
		// Starting from the application context needs a new task
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AutoFugueApplication.getAppContext().startActivity(intent);
	}
}
