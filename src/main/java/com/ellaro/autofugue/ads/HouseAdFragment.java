/*
 * Builds the house ad view by picking one beat pack at random from the content manager's sku list.
 * The pack's title, description and image fill the fragment_housead layout. The dismiss button
 * finishes the activity, and tapping the image opens the store for that pack.
 */
package com.ellaro.autofugue.ads;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.FingerFuncBinder;

import java.util.List;
import java.util.Random;

import unnamed.AppLogger;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Sku;

public class HouseAdFragment extends Fragment {
	static final AppLogger log = AppLogger.forClass(HouseAdFragment.class);
	
	HouseAd[] houseAds;
	final Random random = new Random();
	
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
		List<Identifier> skuIds = ContentManager.instance.getSkuIds();
		
		// Rebuilt on every onCreateView, one HouseAd per sku id in list order.
		houseAds = new HouseAd[skuIds.size()];
		
		for (int i = 0; i < houseAds.length; i++) {
			Sku sku = ContentManager.instance.getSkuById(skuIds.get(i));
			
			houseAds[i] = new HouseAd(sku);
		}
				
		// nextInt needs a positive bound, so an empty sku list throws here.
		HouseAd houseAd = houseAds[random.nextInt(houseAds.length)];
	
		View fragment = inflater.inflate(R.layout.fragment_housead, parent, false);
		FingerFuncBinder binder = new FingerFuncBinder(fragment);
		
		binder.bind(R.id.housead_dismiss, new DismissClickListener(this));
		
		TextView text = (TextView) fragment.findViewById(R.id.housead_snappy_text);
		text.setText(ContentManager.instance.getLocalizedText(houseAd.beatPack.titleId));
		
		text = (TextView) fragment.findViewById(R.id.housead_beatpack_description);
		text.setText(ContentManager.instance.getLocalizedText(houseAd.beatPack.descriptionId));
		
		ImageView imageView = (ImageView) binder.bind(R.id.housead_image, new StoreClickListener(this, houseAd));
		// getImage returns an Object, which here must be an Integer drawable resource id.
		imageView.setImageResource((Integer) ContentManager.instance.getImage(houseAd.beatPack.imageId));
		
		return fragment;
	}
}
