/*
 * Drives the app from the splash screen into the four-tab main activity under Robolectric, with an
 * EngineHarness supplying the playback service that the assertions read. Each test gets a fresh
 * harness and an empty track repository from freshStart. It then calls launch, which lets the
 * splash delay pass on the main looper and starts the main activity from the intent the splash
 * left behind. The static helpers tab, showTab, page, drawableOf and currentTab are shared with
 * PerformTabTest, which also builds its setup on freshStart and launch.
 */
package com.ellaro.autofugue.ui.fragments;

import static com.ellaro.autofugue.testing.EngineHarness.phrase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.ads.HouseAdActivity;
import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.ui.activities.SplashActivity;
import com.ellaro.autofugue.ui.activities.TabbedMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import unnamed.AudioFormat;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Sku;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * The main screen reached from the launcher, with the engine bound: tabs, phrases, recording.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Replaced before every test and shut down after it, so no playback state carries from one
	 * test into the next.
	 */
	EngineHarness engine;
	TabbedMainActivity main;

	@Before
	public void start() {
		engine = freshStart();
	}

	/** Any media plays, no track is saved, and the engine is there to bind. */
	static EngineHarness freshStart() {
		// Every media source reports a 3000 ms duration and no preparation delay, so saved tracks
		// prepare at once and play for three seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		// Removes every track left in the repository so each test starts from an empty track list.
		for (Track track : TrackRepository.INSTANCE.getAllTracks()) {
			TrackRepository.INSTANCE.deleteTrack(track);
		}
		return new EngineHarness();
	}

	@After
	public void stop() {
		engine.shutDown();
	}

	/** Starts the launcher activity and follows the splash to the main screen. */
	static TabbedMainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets 2500 ms of main-looper time pass so the splash's delayed step has run; the next
		// line fails the test if the splash has not finished by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Builds the main activity from the very intent the splash started, so any extras the
		// splash put on it reach the main screen.
		TabbedMainActivity main = Robolectric.buildActivity(TabbedMainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static View tab(TabbedMainActivity main, int position) {
		// The tab strip's first child holds one view per tab in order, so position 0 is
		// Inspiration and 3 is Gallery, as the first test checks by their titles.
		return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position);
	}

	static void showTab(TabbedMainActivity main, int position) {
		tab(main, position).performClick();
		// Idles the looper so the pager's page change and its fragment callbacks run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T> T page(TabbedMainActivity main, int position) {
		// Looks up a pager page by the tag a FragmentPagerAdapter gives it, built from the pager's
		// id and the position; the result is null if that page has not been created yet, and the
		// unchecked cast only fails where the caller assigns it.
		return (T) main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static int drawableOf(View view) {
		// Reads the resource id the shadow recorded when the image's drawable was loaded, which
		// lets tests compare icons such as play and pause by id.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static int currentTab(TabbedMainActivity main) {
		return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
	}

	@Test
	public void splashLeadsToFourTitledTabsAndLeavingATabStopsItsPlayback() throws Exception {
		TrackListingFragmentTest.saved("My take", AudioFormat.MP3, 1400000000000L);
		main = launch();
		String[] titles = {"Inspiration", "Perform", "Track list", "Gallery"};
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tab(main, i).findViewById(R.id.tabtext)).getText().toString());
		}

		showTab(main, 1);
		// Starts playback from the Perform tab's play button so the next tab change has something
		// to stop.
		main.findViewById(R.id.generating_b).performClick();
		assertTrue(engine.service.isPlaying());
		showTab(main, 2);
		assertFalse(engine.service.isPlaying());

		TrackListingFragment tracks = page(main, 2);
		View row = tracks.getListView().getChildAt(0);
		// The item click selects the row and the row click starts its playback; after 600 ms of a
		// 3000 ms track the bar should sit about a fifth of the way along, so any progress above 0
		// shows it is playing.
		tracks.getListView().performItemClick(row, 0, 0);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		SeekBar bar = (SeekBar) row.findViewById(R.id.trackdetails_playbackseek);
		int progress = bar.getProgress();
		assertTrue(progress > 0);
		showTab(main, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Leaving the track list stops its playback and resets the bar to 0.
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void inspirationTabShowsAPhraseAndNextAndPreviousChangeIt() {
		main = launch();
		TextView text = (TextView) main.findViewById(R.id.inspiration_text);
		String first = text.getText().toString();
		assertFalse(first.isEmpty());
		main.findViewById(R.id.next_inspiration).performClick();
		String second = text.getText().toString();
		assertNotEquals(first, second);
		main.findViewById(R.id.previous_inspiration).performClick();
		assertEquals(first, text.getText().toString());
		main.findViewById(R.id.next_inspiration).performClick();
		assertEquals(second, text.getText().toString());

		// Going back past 20 phrases keeps the last 20 without a gap: forward walks them again.
		List<String> back = new ArrayList<>();
		// back.get(0) ends up holding the phrase after the 22nd step back and back.get(21) the one
		// after the first step, so the i-th step forward must show back.get(i).
		for (int i = 0; i < 22; i++) {
			main.findViewById(R.id.previous_inspiration).performClick();
			back.add(0, text.getText().toString());
		}
		for (int i = 1; i < 20; i++) {
			main.findViewById(R.id.next_inspiration).performClick();
			assertEquals(back.get(i), text.getText().toString());
		}
	}

	@Test
	public void aSungPhraseLeadsToThePerformTabWherePlaybackStarts() {
		main = launch();
		View record = main.findViewById(R.id.recording_voice_output);
		record.performClick();
		// While recording, the button shows the stop icon.
		assertEquals(R.drawable.record_stop, drawableOf(record));
		// Feeds the harness phrase to the engine as sung input before the second click ends the
		// recording.
		engine.sing(phrase(220, 277, 330, 262));
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(R.drawable.record_inspiration, drawableOf(record));
		// A usable phrase switches the pager to the Perform tab at position 1 and starts playback
		// there, with the play button already showing pause.
		assertEquals(1, currentTab(main));
		assertTrue(engine.service.isPlaying());
		assertEquals(R.drawable.pause, drawableOf(main.findViewById(R.id.generating_b)));
	}

	@Test
	public void silenceShowsNotEnoughAudioAndStays() {
		main = launch();
		View record = main.findViewById(R.id.recording_voice_output);
		record.performClick();
		// 22050 zero samples make a silent take, which is not enough to go on, so the screen stays
		// on the Inspiration tab and nothing plays.
		engine.sing(new short[22050]);
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Not enough audio recorded", ShadowToast.getTextOfLatestToast());
		assertEquals(0, currentTab(main));
		assertFalse(engine.service.isPlaying());
	}

	@Test
	public void playAndStopToggleThePlaybackAndItsIcon() {
		main = launch();
		showTab(main, 1);
		View play = main.findViewById(R.id.generating_b);
		play.performClick();
		assertTrue(engine.service.isPlaying());
		assertEquals(R.drawable.pause, drawableOf(play));
		play.performClick();
		assertFalse(engine.service.isPlaying());
		assertEquals(R.drawable.play, drawableOf(play));
	}

	@Test
	public void arrivingOnTheInspirationTabShowsAHouseAdOrAnInterstitial() {
		main = launch();
		Intent houseAd = null;
		boolean interstitial = false;
		// Each round trip from Perform back to Inspiration may show an ad; the loop stops once
		// both a house-ad activity and an interstitial toast have been seen, or after 300 round
		// trips.
		for (int i = 0; i < 300 && (houseAd == null || !interstitial); i++) {
			showTab(main, 1);
			showTab(main, 0);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Keeps the last house-ad intent, since later rounds may start nothing.
			houseAd = started != null ? started : houseAd;
			// String.valueOf turns a missing toast into the text "null", which does not match,
			// instead of throwing.
			interstitial |= String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Advertisement");
		}
		assertTrue(interstitial);
		assertEquals(HouseAdActivity.class.getName(), houseAd.getComponent().getClassName());

		HouseAdActivity ad = Robolectric.buildActivity(HouseAdActivity.class, houseAd).setup().get();
		String title = ((TextView) ad.findViewById(R.id.housead_snappy_text)).getText().toString();
		ad.findViewById(R.id.housead_image).performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		// The house ad's image opens the store with a preselected pack, and that pack's localized
		// title must match the ad's headline.
		Sku pack = ContentManager.instance.getSkuById((Identifier) store.getSerializableExtra("PRESELECTED_BEATPACK_ID"));
		assertEquals(title, ContentManager.instance.getLocalizedText(pack.titleId));
		ad.findViewById(R.id.housead_dismiss).performClick();
		// Dismiss finishes the ad activity.
		assertTrue(ad.isFinishing());
	}
}
