/*
 * Runs SoundCloudGalleryActivity against a local SoundCloudServer that serves two copies of one
 * demo MP3 from a temporary folder on SoundCloudServer.PORT. Each test builds the activity, waits
 * for the loading spinner to hide and reads the list rows. The tests check titles, durations and
 * descriptions, streaming and the share button, the release of an abandoned player, the shared
 * link, and the message shown when the server is down.
 */
package com.ellaro.autofugue.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.testing.EngineHarness;
import com.ellaro.autofugue.ui.activities.SoundCloudGalleryActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import standin.SoundCloudServer;

/**
 * The gallery streaming the stand-in SoundCloud server's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundCloudGalleryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	SoundCloudServer server;
	Activity activity;

	@Before
	public void startServer() throws Exception {
		// The two file names become the track titles, shown in the rows without the .mp3
		// extension.
		for (String name : new String[] {"Night Fugue.mp3", "Rain Canon.mp3"}) {
			try (InputStream demo = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.meta_demo)) {
				Files.copy(demo, new File(folder.getRoot(), name).toPath());
			}
		}
		server = new SoundCloudServer(folder.getRoot(), SoundCloudServer.PORT);
		// Every stream reports 2000 ms and takes 100 ms to prepare, which is why the first row
		// shows 00:02.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 100));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	ListView showGallery() {
		activity = Robolectric.buildActivity(SoundCloudGalleryActivity.class,
				SoundCloudGalleryActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
		View spinner = activity.findViewById(R.id.soundcloud_gallery_view_spinner);
		// The list fills only after the spinner hides, so the test polls for that before idling
		// the looper and reading the rows.
		EngineHarness.waitFor(() -> spinner.getVisibility() != View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(android.R.id.list);
	}

	View select(ListView list, int position) {
		View row = list.getChildAt(position);
		// Clicks with the adapter's own id so the listener gets what a real tap would pass.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	@Test
	public void galleryListsTheServersTracks() {
		ListView list = showGallery();
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("Night Fugue", TrackListingFragmentTest.text(first, R.id.soundcloud_gallery_row_title));
		assertEquals("00:02", TrackListingFragmentTest.text(first, R.id.soundcloud_gallery_row_duration));
		assertEquals("32 kbps MP3", TrackListingFragmentTest.text(first, R.id.soundcloud_gallery_row_description));
		assertEquals("Rain Canon", TrackListingFragmentTest.text(list.getChildAt(1), R.id.soundcloud_gallery_row_title));
	}

	@Test
	public void selectingATrackStreamsItAndOffersSharing() {
		View row = select(showGallery(), 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.soundcloud_playback).getVisibility());
		// Sharing stays hidden until the stream is prepared.
		assertEquals(View.GONE, row.findViewById(R.id.soundcloud_share_item).getVisibility());

		// 1100 ms covers the 100 ms preparation and 1000 ms of a 2000 ms track, so the bar should
		// sit near 50, checked as 40 to 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.GONE, row.findViewById(R.id.soundcloud_item_progress).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.soundcloud_share_item).getVisibility());
		int progress = ((SeekBar) row.findViewById(R.id.soundcloud_playbackseek)).getProgress();
		assertTrue("progress " + progress, progress >= 40 && progress <= 60);
	}

	@Test
	public void choosingAnotherTrackBeforeTheStreamIsReadyReleasesTheFirst() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each created player's shadow in creation order, so index 0 is the first track's
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ListView list = showGallery();
		select(list, 0);
		// The second selection comes before the first stream's 100 ms preparation ends, and the
		// first player must then be released, ending in state END.
		select(list, 1);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void shareSendsTheTracksPermalinkAsText() {
		View row = select(showGallery(), 0);
		// 200 ms lets the 100 ms preparation finish so the share button is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		row.findViewById(R.id.soundcloud_share_item).performClick();

		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is the track's URL on the local server, with the space in its name
		// percent-encoded.
		assertEquals("http://127.0.0.1:" + SoundCloudServer.PORT + "/tracks/Night%20Fugue.mp3", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withTheServerDownTheGallerySaysItCouldNotConnect() {
		// Stopping the server first makes the load fail, leaving the list empty with a toast in
		// its place.
		server.stop();
		ListView list = showGallery();
		assertEquals(0, list.getChildCount());
		assertEquals("Could not connect to SoundCloud", ShadowToast.getTextOfLatestToast());
	}
}
