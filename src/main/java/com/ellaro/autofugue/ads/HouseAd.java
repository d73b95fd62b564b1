/*
 * Pairs one beat pack Sku with the house ad that promotes it; toString shows the pack's id.
 */
package com.ellaro.autofugue.ads;

import unnamed.Sku;

final class HouseAd {
	final Sku beatPack;
	
	HouseAd(Sku beatPack) {
		this.beatPack = beatPack;
	}
	
	
	@Override public final String toString() {
		return "HouseAd [beatPack=" + beatPack.id + "]";
	}
}
