/*
 * Hosts TrackListingFragment alone in a bare Activity and drives it over tracks the tests put into
 * TrackRepository, each with a file written where Recorder expects it. Selecting a row shows its
 * toolbar; a raw take is then converted to MP3, and tapping the selected row plays, pauses and
 * seeks through playbackController while the bar follows. Other tests cover ordering, delete
 * confirmation, the share chooser, a track whose file will not open, a refresh while the view is
 * detached, and PcmPlayer writing a whole raw file to the audio track.
 */
package com.ellaro.autofugue.ui.fragments;

import static com.ellaro.autofugue.testing.EngineHarness.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.testing.EngineHarness;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import unnamed.AudioFormat;
import unnamed.Identifier;
import unnamed.PcmPlayer;
import unnamed.Recorder;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * The track list tab: listing, converting, playing, deleting and sharing saved tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackListingFragmentTest {
	/**
	 * Composer and beat identifiers that the created tracks refer to; the list shows their names,
	 * as in "Techno 1 - Buxtehude".
	 */
	static final Identifier BACH = id(41), BUXTEHUDE = id(42), TECHNO_BEAT = id(31);

	TrackListingFragment fragment;
	Activity activity;

	@Before
	public void start() {
		// Every media source reports 3000 ms and no preparation delay, so a selected track can
		// play at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
		// Clears tracks left by earlier tests, since each test counts rows from empty.
		for (Track track : TrackRepository.INSTANCE.getAllTracks()) {
			TrackRepository.INSTANCE.deleteTrack(track);
		}
	}

	/** A saved track with a second of raw or MP3 audio behind it. */
	static Track saved(String name, AudioFormat format, long created) throws IOException {
		// The track records 1000 ms, matching the one second of samples written below.
		Track track = TrackRepository.INSTANCE.createTrack(name, format, new Date(created), 1000, BACH, TECHNO_BEAT);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(Recorder.INSTANCE.fileFor(track)))) {
			for (int i = 0; i < 22050; i++) {
				// Writes 22050 big-endian 16-bit samples of a 440 Hz sine at amplitude 8000, one
				// second at 22050 samples a second, so the file is 44100 bytes long.
				out.writeShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 22050.0)));
			}
		}
		return track;
	}

	ListView showList() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		fragment = new TrackListingFragment();
		// commitNow attaches the fragment at once, and the idle lets it load and show its rows
		// before the list is returned.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getListView();
	}

	View select(int position) {
		ListView list = fragment.getListView();
		View row = list.getChildAt(position);
		// Passes the adapter's own id so the click matches a real tap.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void savedTracksListNewestFirstWithTheirDetails() throws Exception {
		saved("Old take", AudioFormat.PCM, 1400000000000L);
		// Created without a file, since only its row is checked; its later creation time puts it
		// first.
		TrackRepository.INSTANCE.createTrack("New take", AudioFormat.MP3, new Date(1500000000000L), 125000, BUXTEHUDE, TECHNO_BEAT);
		ListView list = showList();

		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("New take", text(first, R.id.tracklisting_row_title));
		// 125000 ms is 125 seconds, shown as 2 minutes and 5 seconds.
		assertEquals("02:05", text(first, R.id.tracklisting_row_duration));
		assertEquals("Techno 1 - Buxtehude", text(first, R.id.tracklisting_row_beatcomposer));
		assertFalse(text(first, R.id.tracklisting_row_datecreated).isEmpty());
		assertEquals("Old take", text(list.getChildAt(1), R.id.tracklisting_row_title));
		// Nothing is selected yet, so no row shows its toolbar.
		assertEquals(View.GONE, first.findViewById(R.id.toolbar).getVisibility());
	}

	@Test
	public void selectingARawTrackConvertsItToMp3AndOffersSharing() throws Exception {
		Track track = saved("My take", AudioFormat.PCM, 1400000000000L);
		File raw = Recorder.INSTANCE.fileFor(track);
		showList();
		View row = select(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.toolbar).getVisibility());
		// The share button appearing marks the end of the conversion, so the test polls for it
		// before checking the file.
		EngineHarness.waitFor(() -> row.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
		assertEquals(AudioFormat.MP3, track.getEncodingFormat());
		assertEquals("My take.mp3", track.getFileName());
		assertTrue(Recorder.INSTANCE.fileFor(track).length() > 1000);
		// The raw file is deleted once the MP3 exists, and the track now names the MP3.
		assertFalse(raw.exists());
		assertEquals(View.GONE, row.findViewById(R.id.tracklisting_item_progress).getVisibility());
	}

	@Test
	public void tappingTheSelectedTrackPlaysAndPausesAndTheBarFollowsAndSeeks() throws Exception {
		saved("My take", AudioFormat.MP3, 1400000000000L);
		showList();
		View row = select(0);
		SeekBar bar = (SeekBar) row.findViewById(R.id.trackdetails_playbackseek);

		row.performClick();
		// After 1500 ms of a 3000 ms track the bar should be near 50, checked as 45 to 55.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertTrue(fragment.playbackController.getSource() != null);
		int progress = bar.getProgress();
		assertTrue("progress " + progress, progress >= 45 && progress <= 55);

		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
		// The second tap paused playback, so 1000 ms later the bar has moved at most 2 points.
		assertEquals(progress, bar.getProgress(), 2);

		// Seeking to 10 and resuming for 300 ms, a tenth of the track, should bring the bar to
		// about 20.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		assertEquals(20, bar.getProgress(), 3);

		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
		// 3000 ms is past the end of the track, and at the end the bar goes back to 0.
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void aTrackWhoseFileWillNotOpenSelectsAndStaysQuiet() throws Exception {
		// No file is written and the media player gets no info, so preparing fails; the row must
		// still select and its bar stay at 0.
		TrackRepository.INSTANCE.createTrack("Lost take", AudioFormat.MP3, new Date(1400000000000L), 1000, BACH, TECHNO_BEAT);
		ShadowMediaPlayer.setMediaInfoProvider(source -> null);
		showList();
		View row = select(0);
		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(View.VISIBLE, row.findViewById(R.id.toolbar).getVisibility());
		assertEquals(0, ((SeekBar) row.findViewById(R.id.trackdetails_playbackseek)).getProgress());
	}

	@Test
	public void aRefreshWhileTheViewIsGoneShowsTheTracksWhenItReturns() throws Exception {
		saved("My take", AudioFormat.MP3, 1400000000000L);
		showList();
		activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
		// The refresh comes while the fragment has no view, and the rows must still appear once it
		// is attached again.
		fragment.refreshAndSelectFirst();
		activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertEquals(1, fragment.getListView().getCount());
	}

	@Test
	public void rawPlaybackPlaysEverySampleOfTheFile() throws Exception {
		File raw = Recorder.INSTANCE.fileFor(saved("My take", AudioFormat.PCM, 1400000000000L));
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every byte written to any AudioTrack, so the total can be compared with the
		// file.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		AtomicBoolean ended = new AtomicBoolean();
		// The end callback sets the flag the wait below polls; progress reports are ignored.
		PcmPlayer player = new PcmPlayer(raw, () -> ended.set(true), percent -> {
		});
		assertTrue(player.init());
		player.play();
		EngineHarness.waitFor(ended::get);
		// The bytes written to the audio track must add up to the file's 44100 bytes.
		assertEquals(raw.length(), played.size());
	}

	@Test
	public void deleteAsksFirstAndOnlyConfirmRemovesTheTrackAndItsFile() throws Exception {
		Track track = saved("My take", AudioFormat.MP3, 1400000000000L);
		File file = Recorder.INSTANCE.fileFor(track);
		ListView list = showList();
		View row = select(0);

		row.findViewById(R.id.delete_item).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this track?", shadowOf(dialog).getTitle().toString());
		// Cancel must keep both the file and the repository entry.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists());
		assertEquals(1, TrackRepository.INSTANCE.getAllTracks().size());

		row.findViewById(R.id.delete_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertTrue(TrackRepository.INSTANCE.getAllTracks().isEmpty());
		// Confirm removes the file, the entry and the row.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void shareStartsASendChooserWithTheMp3() throws Exception {
		Track track = saved("My take", AudioFormat.MP3, 1400000000000L);
		showList();
		View row = select(0);
		// An MP3 track can be shared as soon as it is selected, with no conversion first.
		assertEquals(View.VISIBLE, row.findViewById(R.id.share_item).getVisibility());

		row.findViewById(R.id.share_item).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mpeg", send.getType());
		// The send intent inside the chooser streams the track's own file as audio/mpeg.
		assertEquals(Uri.fromFile(Recorder.INSTANCE.fileFor(track)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
