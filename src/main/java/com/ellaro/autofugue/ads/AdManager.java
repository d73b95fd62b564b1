/*
 * Decides when to show an ad and keeps a small queue of preloaded network ads. initialize stores
 * the provider and starts the first loads; each loaded ad arrives through AdQueueCallback and is
 * appended to adQueue. maybeShowAd first rolls whether to show anything at all. It then splits
 * evenly between a house ad from the provider and the next queued network ad, refilling the queue
 * afterwards. initialize must run before maybeShowAd, because both paths use the provider.
 */
package com.ellaro.autofugue.ads;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.Stopwatch;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {
	private static final Logger log = LoggerFactory.getLogger(AdManager.class);

	public static final AdManager INSTANCE = new AdManager();
	
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	private final Random random = new Random();
	private final Stopwatch timer = new Stopwatch();
	
	private AdProvider provider;
	final Queue<Ad> adQueue = new LinkedList<Ad>();

	private AdManager() { }
	
	
	/**
	 * Requests enough loads to bring the queue up to two, counting only ads already delivered to
	 * it; nothing is requested while offline.
	 */
	private void fillAdQueue() {
		log.verbose("fillAdQueue");
		
		if (!provider.isOnline()) {			
			log.debug("no interwebs, not attempting to load any ads");
			
			return;
		}

		for (int i = adQueue.size(); i < 2; i++) {
			log.verbose("loadAd");

			provider.loadAd(new AdQueueCallback(this));
		}
	}
	
	
	
	public final void maybeShowAd() {
		log.verbose("showAdNow");
		
		boolean show = shouldShowAdNow();
		
		if (!show) {
			log.verbose("not showing an ad right now");
			
			return;
		}

		log.verbose("showAd");

		// nextFloat is in [0,1), so about half of the shown ads are house ads.
		boolean house = random.nextFloat() <= 0.5f;

		if (house) {
			log.verbose("showing house ad");

			timer.reset();
			provider.showAd();
		} else {
			log.verbose("showing admob ad");

		
			Ad ad = adQueue.poll();
			
			// An empty queue means nothing is shown on this call; the refill only helps later
			// calls.
			if (ad == null) {
				log.debug("no ads to show, loading more");
				fillAdQueue();
			} else {
				// Resetting the timer restarts the 20-second window that shouldShowAdNow checks.
				timer.reset();
				ad.show();
				fillAdQueue();
			}
		}
	}
	
	
	
	private boolean shouldShowAdNow() {
        log.verbose("shouldShowAdNow");
		
		// If at least one sku has been purchased
		// then we don't show any ads
		if (provider.isPurchased()) {
			log.verbose("something has been purchased, not showing ad");
			
			return false;
		}
		
		// If we haven't shown an ad in 20 seconds, we are more likely to show an ad
		boolean show = true;
		// Within 20 seconds of the last reset the chance is 25%, and after that it is 75%.
		if (timer.elapsedMillis() < 20000) {
			log.verbose("before window, lower chance");
			
			if (random.nextFloat() <= 0.25) {
				show = true;
			} else { 
				show = false;

				log.verbose("missed lower chance");
			}
		} else {
			log.verbose("after window, higher chance");
			
			if (random.nextFloat() <= 0.75) {
				show = true;
			} else {
				show = false;

				log.verbose("missed higher chance");
			}
		}
		
		return show;
	}
	
	
	
	public final void initialize(AdProvider provider) {
		// compareAndSet lets only the first call store the provider; later calls only log a
		// warning.
		if (!initialized.compareAndSet(false, true)) {			
			log.warn("already initialized");
			
			return;
		}
		
		this.provider = provider;
		fillAdQueue();
	}
}
