/*
 * Appends each delivered ad to AdManager's queue; the value must be an Ad or the cast throws.
 */
package com.ellaro.autofugue.ads;

import com.ellaro.autofugue.util.ValueCallback;

final class AdQueueCallback implements ValueCallback {
	final AdManager manager;
	
	AdQueueCallback(AdManager manager) {
		this.manager = manager;
	}
	
	
	@Override public final void accept(Object object) {
		Ad ad = (Ad) object;
		
		manager.adQueue.add(ad);
	}
}
