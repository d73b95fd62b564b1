/*
 * Stand-in for the Play store's billing service. It answers unpaid: billing is unavailable until a
 * test's own call makes it available or gives prices, it owns nothing, and it sells nothing, so no
 * purchase can pass the app's signature check. The app never registers it; tests and RunApp do.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;

	private static boolean available;
	private static final Map<String, String> prices = new LinkedHashMap<>();

	/** For tests: makes billing v3 available or not. */
	public static synchronized void setAvailable(boolean value) {
		available = value;
	}

	/** For tests: lists a product at a price (and makes billing available). */
	public static synchronized void setPrice(String sku, String price) {
		available = true;
		prices.put(sku, price);
	}

	/** For tests: back to the unavailable state with no prices. */
	public static synchronized void reset() {
		available = false;
		prices.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				synchronized (InAppBillingService.class) {
					return available && apiVersion == 3 ? OK : BILLING_UNAVAILABLE;
				}
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				synchronized (InAppBillingService.class) {
					Bundle result = response(available ? OK : BILLING_UNAVAILABLE);
					ArrayList<String> details = new ArrayList<>();
					for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
						if (prices.containsKey(sku)) {
							try {
								details.add(new JSONObject().put("productId", sku).put("type", type)
										.put("price", prices.get(sku)).put("title", sku).put("description", sku)
										.toString());
							} catch (JSONException e) {
								throw new IllegalStateException(e);
							}
						}
					}
					result.putStringArrayList("DETAILS_LIST", details);
					return result;
				}
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				return response(BILLING_UNAVAILABLE);
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				synchronized (InAppBillingService.class) {
					Bundle result = response(available ? OK : BILLING_UNAVAILABLE);
					result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
					result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
					result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
					return result;
				}
			}
		};
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
