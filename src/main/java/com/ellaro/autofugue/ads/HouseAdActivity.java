/*
 * Activity that shows the house ad by setting activity_housead as its content.
 */
package com.ellaro.autofugue.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellaro.autofugue.R;

import unnamed.AppLogger;

public class HouseAdActivity extends Activity {
	private static final AppLogger log = AppLogger.forClass(HouseAdActivity.class);
	
	
	/**
	 * Called by HouseAdLauncher, which adds FLAG_ACTIVITY_NEW_TASK because it starts from the
	 * application context.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, HouseAdActivity.class);
	}
	
	
	@Override public void onCreate(Bundle savedInstanceState) {
		log.debug("onCreate");
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_housead);
	}
}
