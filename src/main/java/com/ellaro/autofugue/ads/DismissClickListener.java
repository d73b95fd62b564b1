/*
 * Closes the house ad by finishing the activity that hosts the fragment when the dismiss view is
 * clicked.
 */
package com.ellaro.autofugue.ads;

import android.app.Activity;
import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class DismissClickListener implements ClickFunc {
	final HouseAdFragment fragment;
	
	DismissClickListener(HouseAdFragment fragment) {
		this.fragment = fragment;			
	}

	
	@Override public final void onClick(View view) {
		Activity activity = fragment.getActivity();
		
		activity.finish();
	}
}
