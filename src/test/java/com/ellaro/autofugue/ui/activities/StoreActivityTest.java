/*
 * Opens StoreActivity over the InAppBillingService that StandInBillingApplication registers, and
 * checks the pager of packs, the demo player, purchase reporting and prices. Before each test,
 * ShadowMediaPlayer reports every source as a 2000 ms demo. After each test, resetBilling clears
 * the availability and prices that tests set on the billing service. open idles the main looper so
 * replies posted during setup have reached the views before they are read.
 */
package com.ellaro.autofugue.ui.activities;

import static com.ellaro.autofugue.testing.EngineHarness.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.testing.StandInBillingApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import unnamed.BillingOutcome;
import unnamed.Identifier;
import unnamed.ProductInfo;
import unnamed.Purchase;

/**
 * The store over the billing stand-in: packs, demos, buying and prices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInBillingApplication.class)
public class StoreActivityTest {
	static final Identifier TECHNO_PACK = id(11), ACID_HOUSE_PACK = id(16);

	@Before
	public void playAnyMedia() {
		// The demo lasts 2000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
	}

	@After
	public void resetBilling() {
		InAppBillingService.reset();
	}

	StoreActivity open(Identifier pack) {
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
				StoreActivity.createIntent(RuntimeEnvironment.getApplication(), pack)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

	static String text(StoreActivity store, int id) {
		return ((TextView) store.findViewById(id)).getText().toString();
	}

	static boolean shown(StoreActivity store, int id) {
		return store.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String pageTitle(StoreActivity store) {
		// Pager fragments are tagged android:switcher:<pager id>:<position>, so this finds the
		// page now shown.
		return ((TextView) store.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + store.pager.getCurrentItem())
				.getView().findViewById(R.id.item_label)).getText().toString();
	}

	@Test
	public void storeOpensOnThePreselectedPackWithItsPriceAndState() {
		StoreActivity store = open(ACID_HOUSE_PACK);
		assertEquals(7, store.pager.getAdapter().getCount());
		assertEquals("Acid House Handel", pageTitle(store));
		assertEquals("Acid House beats with the fugues of Handel.", text(store, R.id.description_text));
		// With no price set on the billing service, the button shows $?.??.
		assertEquals("$?.??", text(store, R.id.buy_button));
		assertTrue(shown(store, R.id.buy_wrapper));
		assertFalse(shown(store, R.id.owned_text));

		// Pages follow the order of the SKU list, so indexOf selects the techno pack, which shows
		// as owned.
		store.pager.setCurrentItem(AutoFugueApplication.getAppComponent().getSkus().indexOf("sku_beat_pack_well_tempered_techno"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Techno beats with the fugues of Bach.", text(store, R.id.description_text));
		assertTrue(shown(store, R.id.owned_text));
		assertFalse(shown(store, R.id.buy_wrapper));
	}

	@Test
	public void aPacksDemoPlaysAndPauses() {
		StoreActivity store = open(TECHNO_PACK);
		SeekBar bar = (SeekBar) store.findViewById(R.id.demo_seekbar);
		store.findViewById(R.id.store_demo_playback).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(store.demoPlayer.isPlaying());
		// After 1000 ms of the 2000 ms demo, the bar sits near 50, within 5.
		assertEquals(50, bar.getProgress(), 5);

		store.findViewById(R.id.store_demo_playback).performClick();
		assertFalse(store.demoPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After the pause, another 500 ms must leave the bar where it was.
		assertEquals(50, bar.getProgress(), 5);
	}

	@Test
	public void aPurchaseWhosePriceHasNoDigitsIsStillReported() throws Exception {
		StoreActivity store = open(ACID_HOUSE_PACK);
		// Response code 0 with a price that has no digits must still be reported without failing.
		new PurchaseResultListener(store, new ProductInfo("sku_beat_pack_acid_house_handel", "$?.??")).onPurchaseResult(
				new BillingOutcome(0, "OK"),
				new Purchase("{\"productId\":\"sku_beat_pack_acid_house_handel\"}", ""));
		shadowOf(Looper.getMainLooper()).idle();
		// The inventory refresh that follows asks the unpaid stand-in, which keeps the pack locked.
		assertTrue(shown(store, R.id.buy_wrapper));
	}

	@Test
	public void buyingFromTheUnpaidStandInLeavesThePackLocked() {
		InAppBillingService.setAvailable(true);
		StoreActivity store = open(ACID_HOUSE_PACK);
		store.findViewById(R.id.buy_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Even with billing available, the click starts no purchase activity and records no
		// purchase.
		assertNull(shadowOf(store).getNextStartedActivityForResult());
		assertTrue(shown(store, R.id.buy_wrapper));
		assertFalse(shown(store, R.id.owned_text));
		assertFalse(AutoFugueApplication.getAppComponent().hasPurchases());
	}

	@Test
	public void pricesFromTheStandInReachTheShownPage() {
		for (String sku : AutoFugueApplication.getAppComponent().getSkus()) {
			// Every SKU gets $1.99 before the store opens. waitFor then lets the price query
			// finish, and the preselected pack must still be selected afterwards.
			InAppBillingService.setPrice(sku, "$1.99");
		}
		StoreActivity store = open(ACID_HOUSE_PACK);
		EngineHarness.waitFor(() -> text(store, R.id.buy_button).equals("$1.99"));
		assertEquals("sku_beat_pack_acid_house_handel", store.getSelectedItem().sku);
	}
}
