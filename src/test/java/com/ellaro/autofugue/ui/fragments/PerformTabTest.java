/*
 * Covers the Perform tab, page 1 of the main screen, with a fresh EngineHarness and a launched
 * main activity in every test. Drawer choices, randomize, mute and effect toggles, the voice
 * scrubber and the tempo dialog are each checked both on screen and against the harness service,
 * so a button's tint must agree with the engine state it stands for. Saving goes through the name
 * dialog into the track repository and lands on the track list tab. Two further tests host
 * PerformanceFragment in a bare Activity to check an early detach and teardown, and one holds back
 * Choreographer frames to watch the lazer image matrix move.
 */
package com.ellaro.autofugue.ui.fragments;

import static com.ellaro.autofugue.testing.EngineHarness.phrase;
import static com.ellaro.autofugue.ui.fragments.MainScreenTest.currentTab;
import static com.ellaro.autofugue.ui.fragments.MainScreenTest.launch;
import static com.ellaro.autofugue.ui.fragments.MainScreenTest.showTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.engine.EngineState;
import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.ui.activities.StoreActivity;
import com.ellaro.autofugue.ui.activities.TabbedMainActivity;
import com.ellaro.autofugue.ui.drawers.DrawerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import unnamed.TrackRepository;

/**
 * The Perform tab with the engine bound: drawers, live controls, saving and the lazer visuals.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformTabTest {
	EngineHarness engine;
	TabbedMainActivity main;

	@Before
	public void start() {
		engine = MainScreenTest.freshStart();
		main = launch();
		// Every test starts on the Perform tab.
		showTab(main, 1);
	}

	@After
	public void stop() {
		engine.shutDown();
	}

	View view(int id) {
		return main.findViewById(id);
	}

	String label(int id) {
		return ((Button) view(id)).getText().toString();
	}

	static void click(DrawerView drawer, long packedPosition) {
		// Turns a packed group and child position into the flat row the drawer shows, which
		// depends on which groups are expanded, and clicks it with no view; the idle lets the
		// choice's callbacks run.
		drawer.performItemClick(null, drawer.getFlatListPosition(packedPosition), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void drawerChoicesLoadInTheEngineAndAreRememberedAndLockedOnesOpenTheStore() {
		assertEquals("Techno 1", label(R.id.beat_drawer_button));
		assertEquals("Fugue in C", label(R.id.score_drawer_button));
		DrawerView beats = (DrawerView) view(R.id.beat_drawer_list);
		DrawerView scores = (DrawerView) view(R.id.song_drawer_list);

		// Each of the two drawer choices below causes one load, so waiting for two more loads than
		// this count means both have reached the engine.
		int loads = engine.loads();
		view(R.id.beat_drawer_button).performClick();
		// Packed child 1 of group 0 is the second item of the first group.
		click(beats, ExpandableListView.getPackedPositionForChild(0, 1));
		view(R.id.score_drawer_button).performClick();
		click(scores, ExpandableListView.getPackedPositionForChild(0, 1));
		assertEquals("Techno 2", label(R.id.beat_drawer_button));
		assertEquals("Fugue in A minor", label(R.id.score_drawer_button));
		EngineHarness.waitFor(() -> engine.loads() >= loads + 2);
		// With both loads done, the service reports the new beat's tempo and a name made of the
		// composer and the beat.
		assertEquals(132, engine.service.getTempo());
		assertEquals("Bach - Techno 2", engine.service.getName());

		// Clicking the header of group 1 opens the store with that pack preselected instead of
		// loading anything.
		click(beats, ExpandableListView.getPackedPositionForGroup(1));
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(EngineHarness.id(12), store.getSerializableExtra("PRESELECTED_BEATPACK_ID"));

		// Relaunching shows that both choices were stored and are restored on the next start.
		main.finish();
		main = launch();
		showTab(main, 1);
		assertEquals("Techno 2", label(R.id.beat_drawer_button));
		assertEquals("Fugue in A minor", label(R.id.score_drawer_button));
	}

	@Test
	public void randomizePicksOwnedBeatsAndScores() {
		// Each of six rounds must pick only from the two owned beats and the two owned scores.
		for (int i = 0; i < 6; i++) {
			view(R.id.randomize_all).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(Arrays.asList("Techno 1", "Techno 2").contains(label(R.id.beat_drawer_button)));
			assertTrue(Arrays.asList("Fugue in C", "Fugue in A minor").contains(label(R.id.score_drawer_button)));
		}
	}

	@Test
	public void controlsToggleTheEngineAndTheirTintAndTheScrubberHoldsTheVoice() {
		int[] mutes = {R.id.kick_mute, R.id.hat_mute, R.id.snare_mute, R.id.bass_mute};
		// Mute buttons map to engine tracks 0 to 3 in kick, hat, snare and bass order; each click
		// flips that track and shows a tint only while it is muted.
		for (int track = 0; track < 4; track++) {
			ImageView button = (ImageView) view(mutes[track]);
			boolean muted = engine.service.isTrackMuted(track);
			button.performClick();
			assertEquals(!muted, engine.service.isTrackMuted(track));
			assertEquals(!muted, button.getColorFilter() != null);
		}
		ImageView repeat = (ImageView) view(R.id.fetish_beat_repeat);
		repeat.performClick();
		// Beat repeat is read back through EngineState and its tint must come and go with it; the
		// filter button is checked by its tint alone.
		assertTrue(EngineState.beatRepeat(engine.service));
		assertNotNull(repeat.getColorFilter());
		repeat.performClick();
		assertFalse(EngineState.beatRepeat(engine.service));
		assertNull(repeat.getColorFilter());
		ImageView filter = (ImageView) view(R.id.filter_fx_button);
		filter.performClick();
		assertNotNull(filter.getColorFilter());
		filter.performClick();
		assertNull(filter.getColorFilter());

		SeekBar scrubber = (SeekBar) view(R.id.voice_scrubber_bar);
		// Pressing at 0.4 and moving to 0.75 must leave the voice at 0.75 of its length, within
		// 0.02, and dim the thumb while it is held.
		drag(scrubber, MotionEvent.ACTION_DOWN, 0.4f);
		drag(scrubber, MotionEvent.ACTION_MOVE, 0.75f);
		assertEquals(0.75f, EngineState.voicePosition(engine.service), 0.02f);
		assertTrue(scrubber.getThumb().getAlpha() < 255);
		drag(scrubber, MotionEvent.ACTION_UP, 0.75f);
		// On release the bar springs back to 0 and the thumb is fully opaque again.
		assertEquals(0, scrubber.getProgress());
		assertEquals(255, scrubber.getThumb().getAlpha());

		view(R.id.tempo_settings_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar tempo = find(dialog.getWindow().getDecorView(), SeekBar.class);
		// The test takes the dialog's bar as tempo minus 60, so progress 80 sets a tempo of 140
		// once confirmed.
		tempo.setProgress(140 - 60);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(140, engine.service.getTempo());
	}

	/** A finger on the bar at the given fraction of its track. */
	static void drag(SeekBar bar, int action, float at) {
		long now = SystemClock.uptimeMillis();
		// Maps the fraction onto the track between the paddings; with a width of 200 and paddings
		// of 10, 0.75 gives 10 + 0.75 * 180 = 145.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// The event sits halfway down the bar, and its down time equals its event time whatever
		// the action.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
	}

	/**
	 * Depth-first search that returns the first view of the type, the given view included, or null
	 * when the tree has none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof check in the loop condition ends the loop at once for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void savingAPerformanceNamesItAndShowsItSelectedInTheTrackList() {
		// record must accept the phrase before there is a performance to save.
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		shadowOf(Looper.getMainLooper()).idle();
		// Replaces whatever output the recording left with exactly 22050 samples, so the save has
		// audio to write.
		engine.clearOutput();
		engine.output(22050);
		view(R.id.save_output).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
		// The name field starts as the engine's name, composer then beat.
		assertEquals("Bach - Techno 1", name.getText().toString());
		name.setText("Rainy fugue");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After saving, the screen moves to the track list with the new track first and its
		// toolbar shown, which marks it as selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		assertEquals("Rainy fugue", TrackRepository.INSTANCE.getAllTracks().get(0).getName());
		assertEquals(2, currentTab(main));
		ListView list = ((TrackListingFragment) MainScreenTest.page(main, 2)).getListView();
		View row = list.getChildAt(0);
		assertEquals("Rainy fugue", TrackListingFragmentTest.text(row, R.id.tracklisting_row_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.toolbar).getVisibility());
	}

	@Test
	public void savingWithoutOutputSaysNotEnoughAudio() {
		// With no output the save stops at a toast and writes nothing to the repository.
		view(R.id.save_output).performClick();
		assertEquals("Not enough audio recorded", ShadowToast.getTextOfLatestToast());
		assertTrue(TrackRepository.INSTANCE.getAllTracks().isEmpty());
	}

	@Test
	public void aPerformTabGoneBeforeItsFirstLayoutOrItsServiceGoesCleanly() {
		// A muted kick makes a connecting tab tint its button.
		engine.controls.toggleMute(0);
		// The fragment is added and detached in one pass, so its view is gone before any layout;
		// the idle then lets the service connection arrive.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PerformanceFragment detached = new PerformanceFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, detached).commitNow();
		host.getFragmentManager().beginTransaction().detach(detached).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		// The engine is still set once the connection comes, even though the tab has no view to
		// tint.
		assertNotNull(detached.audioEngine);

		// A tab that goes while the service is not there yet, before its connection comes.
		engine.shutDown();
		ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
		gone.get().getFragmentManager().beginTransaction().add(android.R.id.content, new PerformanceFragment()).commitNow();
		// Destroys the host while the fragment still waits for a service that has been shut down;
		// the test passes as long as nothing throws.
		gone.destroy();
	}

	@Test
	public void lazerImagesMoveWhilePlaying() {
		// Frames only as the test moves the clock: Robolectric otherwise runs the endless lazer
		// animator, which it caps at two repeats, to its end while the screen starts.
		main.finish();
		ShadowChoreographer.setPaused(true);
		main = launch();
		showTab(main, 1);
		// Lets the tab settle for 100 ms before playback starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view(R.id.generating_b).performClick();
		ImageView lazer = (ImageView) view(R.id.lazer_blast);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Takes a copy so the snapshot does not follow later changes to the view's own matrix.
		Matrix before = new Matrix(lazer.getImageMatrix());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 500 ms later the matrix must differ, which shows the animation advances while playing.
		assertNotEquals(before, lazer.getImageMatrix());
		// Drawn one and a half times as wide as the tab, whatever the rotation.
		float[] m = new float[9];
		lazer.getImageMatrix().getValues(m);
		View root = ((android.app.Fragment) MainScreenTest.page(main, 1)).getView();
		// m[0] and m[3] are the scale times the cosine and the sine of the rotation, so their
		// hypotenuse is the scale itself; with a 480-wide tab and a 480-wide image view it must be
		// 1.5.
		assertEquals(1.5 * root.getWidth() / lazer.getWidth(), Math.hypot(m[0], m[3]), 0.01);
	}
}
