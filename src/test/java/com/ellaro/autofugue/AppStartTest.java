package com.ellaro.autofugue;

import static com.ellaro.autofugue.testing.EngineHarness.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.InAppBillingService;
import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.testing.StandInBillingApplication;
import com.ellaro.autofugue.util.BytePermutation;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AudioFormat;
import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.Callback;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.ProductInfo;
import unnamed.PurchaseStore;
import unnamed.Recorder;
import unnamed.SharedPrefsTrackStorage;
import unnamed.StorageFactory;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * The process start: catalogue, billing against the stand-in, MP3 conversion, track storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static final Identifier TECHNO = id(21), BACH = id(41), BACH_FUGUE = id(51), TECHNO_BEAT = id(31);

	@After
	public void resetBilling() {
		InAppBillingService.reset();
	}

	@Test
	public void catalogueLoadsAndResolvesNamesAndImages() {
		ContentManager content = ContentManager.instance;
		assertEquals("Techno", content.getLocalizedGroupName(TECHNO));
		assertEquals("Bach", content.getLocalizedComposerName(BACH));
		assertEquals("Fugue in C", content.getLocalizedItemName(BACH_FUGUE));
		assertEquals("Techno 1", content.getLocalizedBeatName(TECHNO_BEAT));
		assertEquals("All Beat Packs", content.getLocalizedTitleForSku("sku_beat_pack_meta_1"));
		assertEquals(R.drawable.store_acid_house, content.getImageForSku("sku_beat_pack_acid_house_handel"));
		assertEquals("sku_beat_pack_meta_1", content.getContainingMetaPackSku("sku_beat_pack_dubstep_vivaldi"));
		assertEquals(7, content.getMetaPackIds().size() + content.getSkuIds().size());
	}

	static boolean owned(BillingManager manager, String sku) {
		AtomicBoolean result = new AtomicBoolean();
		manager.checkPurchased(sku, new Callback() {
			@Override
			public void call() {
				result.set(true);
			}
		}, new Callback() {
		});
		return result.get();
	}

	@Test
	public void unavailableBillingLeavesCataloguePacksUnpricedAndOnlyRootOwned() {
		shadowOf(Looper.getMainLooper()).idle();
		BillingManager manager = AutoFugueApplication.getAppComponent();
		List<ProductInfo> products = manager.getProducts();
		assertEquals(7, products.size());
		for (ProductInfo product : products) {
			assertEquals("$?.??", product.price);
		}
		assertTrue(owned(manager, "sku_beat_pack_well_tempered_techno"));
		assertFalse(owned(manager, "sku_beat_pack_acid_house_handel"));
		assertFalse(owned(manager, "sku_beat_pack_meta_1"));
		assertFalse(manager.hasPurchases());
	}

	@Test
	public void pricesFromTheBillingServiceFillTheProductsAndBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInBillingApplication.registerBillingService(app);
		PurchaseStore store = new PurchaseStore(StorageFactory.INSTANCE.internalStorage());
		for (ProductInfo product : (List<ProductInfo>) store.getInAppProducts()) {
			InAppBillingService.setPrice(product.sku, "$1.99");
		}
		AtomicBoolean broadcast = new AtomicBoolean();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast.set(true);
			}
		}, new IntentFilter(new String(BytePermutation.permute(BillingManager.INTENT_ACTION_BYTES))));

		BillingManager manager = new BillingManager(app, new BillingHelper(app, BillingManager.getPublicKey()), store);
		manager.start();
		EngineHarness.waitFor(broadcast::get);

		assertTrue(broadcast.get());
		assertEquals(7, manager.getProducts().size());
		assertEquals("$1.99", manager.findSku("sku_beat_pack_dubstep_vivaldi").price);
		assertFalse(manager.hasPurchases());
	}

	@Test
	public void rawRecordingConvertsToMp3ThroughTheNativeEncoder() throws Exception {
		File raw = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.raw");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(raw))) {
			for (int i = 0; i < 22050; i++) {
				out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0)));
			}
		}
		AtomicReference<File> converted = new AtomicReference<>();
		AtomicBoolean done = new AtomicBoolean();
		Recorder.INSTANCE.convertTo("take", raw, AudioFormat.MP3, file -> {
			converted.set(file);
			done.set(true);
		});
		EngineHarness.waitFor(done::get);

		assertNotNull(converted.get());
		assertEquals("take.mp3", converted.get().getName());
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(converted.get())) {
			assertEquals(2, in.read(head));
		}
		assertEquals((byte) 0xFF, head[0]);
		assertEquals(0xE0, head[1] & 0xE0);
		assertTrue(converted.get().length() > 1000);
	}

	@Test
	public void savedTrackIsThereAfterAFreshLoad() {
		Track track = TrackRepository.INSTANCE.createTrack("My\u0007 song", AudioFormat.PCM, new Date(1400000000000L), 125000, BACH, TECHNO_BEAT);
		// The repository keeps the storage of the first test's application: save into this one's.
		assertTrue(new SharedPrefsTrackStorage().save(track));
		Track loaded = new SharedPrefsTrackStorage().loadAll().get(track.getId());
		assertNotNull(loaded);
		assertEquals("My song", loaded.getName());
		assertEquals("My song.pcm", loaded.getFileName());
		assertEquals(BACH, loaded.getComposer());
		assertEquals(AudioFormat.PCM, loaded.getEncodingFormat());
	}

	@Test
	public void unreadableStoredTrackIsSkippedAtLoad() {
		RuntimeEnvironment.getApplication().getSharedPreferences(TrackRepository.class.getName(), Context.MODE_PRIVATE)
				.edit().putString("x", "{\"_0\":2}").commit();
		assertTrue(new SharedPrefsTrackStorage().loadAll().isEmpty());
	}
}
