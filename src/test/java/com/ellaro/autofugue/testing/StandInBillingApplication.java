package com.ellaro.autofugue.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.InAppBillingService;
import com.ellaro.autofugue.AutoFugueApplication;

/**
 * The app on a device whose store answers through the billing stand-in, registered with
 * Robolectric before the app starts, as a device's store is there before the app.
 */
public class StandInBillingApplication extends AutoFugueApplication {
	@Override
	public void onCreate() {
		registerBillingService(this);
		super.onCreate();
	}

	public static void registerBillingService(Application app) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName cn = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
		shadowOf(app.getPackageManager()).addIntentFilterForService(cn, new IntentFilter(bind.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, new InAppBillingService().onBind(bind));
	}
}
