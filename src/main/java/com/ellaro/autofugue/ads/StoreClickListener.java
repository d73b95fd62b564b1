/*
 * Opens StoreActivity for the house ad's beat pack, passing the pack's id, when the ad image is
 * tapped.
 */
package com.ellaro.autofugue.ads;

import android.content.Intent;
import android.view.View;

import com.ellaro.autofugue.ui.activities.StoreActivity;
import com.ellaro.autofugue.util.ClickFunc;

final class StoreClickListener implements ClickFunc {
	final HouseAdFragment fragment;
	private final HouseAd ad;
	
	StoreClickListener(HouseAdFragment fragment, HouseAd ad) {
		this.fragment = fragment;
		this.ad = ad;
	}
	

	@Override public final void onClick(View view) {
		HouseAdFragment.log.info("Starting store activity");
		
		Intent intent = StoreActivity.createIntent(fragment.getActivity(), ad.beatPack.id);

		fragment.startActivity(intent);
	}	
}
