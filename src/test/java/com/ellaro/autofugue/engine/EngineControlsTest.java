/*
 * Exercises the PlayerControls bound by EngineHarness: muting tracks, effect toggles, listener
 * callbacks on the main looper, capturing and saving a take as a Track, recovering a saved
 * analysis after a restart, and OSC messages on loopback reaching mixer parameters. Output checks
 * take the RMS over TURN samples, one whole loop, so the result does not depend on where the
 * window starts. The next helper first discards a margin so that audio rendered before a change is
 * not counted. Each test gets a fresh harness in start, which stop shuts down.
 */
package com.ellaro.autofugue.engine;

import static com.ellaro.autofugue.testing.EngineHarness.phrase;
import static com.ellaro.autofugue.testing.EngineHarness.rms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ellaro.autofugue.testing.EngineHarness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Identifier;
import unnamed.MixerOscController;
import unnamed.Recorder;
import unnamed.StorageFactory;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * The live controls of the Perform tab, saving a performance, recovery and OSC tuning.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineControlsTest {
	/**
	 * BACH is the composer id that a saved Bach take must carry.
	 */
	static final Identifier TECHNO_BEAT = AudioServiceTest.TECHNO_BEAT, BACH = EngineHarness.id(41),
			BACH_FUGUE = AudioServiceTest.BACH_FUGUE;

	/**
	 * One turn of the Bach fugue's loop at its 120 bpm: measures 0 to 2, the loop-restart measure 3
	 * and measure -1, four beats of 11025 samples each. A window this long holds the same parts of
	 * the piece wherever it starts.
	 */
	static final int TURN = 5 * 4 * 11025;

	EngineHarness engine;

	@Before
	public void start() {
		engine = new EngineHarness();
	}

	@After
	public void stop() {
		engine.shutDown();
	}

	void playBach() {
		// load waits for both ScoreLoadedEvents before playback is started.
		engine.load(BACH_FUGUE, TECHNO_BEAT);
		engine.controls.startPlayback();
	}

	/** The next samples of output, after what was already played. */
	short[] next(int samples) {
		// Clearing, discarding 2048 samples and clearing again drops blocks queued before the
		// call, so the result follows any change just made.
		engine.clearOutput();
		engine.output(2048);
		engine.clearOutput();
		return engine.output(samples);
	}

	@Test
	public void mutingTheKickSilencesItAndUnmutingBringsItBack() {
		// Tracks 1 to 3 are muted so that only track 0 can sound.
		for (int track = 1; track < 4; track++) {
			assertTrue(engine.controls.toggleMute(track));
		}
		playBach();
		assertTrue(rms(next(TURN)) > 300);

		assertTrue(engine.controls.toggleMute(0));
		assertTrue(engine.controls.isTrackMuted(0));
		// A kick that sounds already rings on.
		next(22050);
		// After the one-second wait, a whole turn must be exact zeros.
		assertEquals(0, rms(next(TURN)), 0);

		assertFalse(engine.controls.toggleMute(0));
		assertFalse(engine.controls.isTrackMuted(0));
		assertTrue(rms(next(TURN)) > 300);
	}

	@Test
	public void mutingEveryTrackWhilePlayingEndsInSilence() {
		playBach();
		assertTrue(rms(next(TURN)) > 300);
		// No voice was recorded in this test, so muting all four tracks must leave nothing
		// audible.
		engine.controls.toggleMute(0);
		for (int track = 1; track < 4; track++) {
			engine.controls.toggleMute(track);
		}
		next(22050);
		assertEquals(0, rms(next(TURN)), 0);
	}

	@Test
	public void playbackCallbacksArriveOnTheUiThread() {
		// Each entry ends in true or false for whether the callback ran on the main looper. The
		// list accepts adds from any thread while the test reads it.
		List<String> heard = new CopyOnWriteArrayList<>();
		engine.controls.addListener(new PlaybackListener() {
			void hear(String what) {
				heard.add(what + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onTempoChanged(int bpm) {
				hear("tempo ");
			}

			@Override
			public void onPlaybackStarted() {
				hear("started ");
			}

			@Override
			public void onMeasureStarted(int beat) {
				hear("beat ");
			}
		});
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		playBach();
		// waitFor idles the main looper between polls, which lets posted callbacks run.
		EngineHarness.waitFor(() -> heard.contains("started true") && heard.contains("beat true") && heard.contains("tempo true"));
		assertFalse(heard.contains("started false") || heard.contains("beat false") || heard.contains("tempo false"));
	}

	@Test
	public void beatRepeatAndFilterEffectToggleAndReportTheirState() {
		// Each toggle returns the state it leaves, so the second call on each effect turns it back
		// off.
		assertTrue(engine.controls.toggleBeatRepeat());
		assertTrue(engine.controls.toggleFilterEffect());
		assertFalse(engine.controls.toggleBeatRepeat());
		assertFalse(engine.controls.toggleFilterEffect());
	}

	@Test
	public void recordedPerformanceSavesAsATrack() {
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		playBach();
		next(22050);
		engine.controls.stopPlayback();
		// stopCapture returns true only while a capture is pending, and after saveTrack it returns
		// false.
		assertTrue(engine.controls.stopCapture());
		// getName puts the score first, while the saved summary puts the beat first.
		assertEquals("Bach - Techno 1", engine.controls.getName());
		engine.controls.pause();
		engine.controls.stopPlayback();

		engine.controls.saveTrack("My take");

		Track track = TrackRepository.INSTANCE.getAllTracks().get(0);
		File raw = Recorder.INSTANCE.fileFor(track);
		assertEquals("My take", track.getName());
		assertEquals(BACH, track.getComposer());
		assertEquals("Techno 1 - Bach", track.getSummary());
		assertTrue(raw.length() >= 22050 * 2);
		// The raw file holds 16-bit samples at 22050 Hz. For example, 132300 bytes / 2 / 22050 = 3
		// s, formatted as 00:03.
		long seconds = raw.length() / 2 / 22050;
		assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), track.formatDuration());
		assertFalse(engine.controls.stopCapture());
	}

	/** Records a phrase and waits until its analysis is saved. */
	void recordAndSaveAnalysis() {
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		File analysis = new File(RuntimeEnvironment.getApplication().getFilesDir(), "analysis.obj");
		// The analysis counts as saved once two polls 5 ms apart see the same non-zero length.
		// Starting at -1 keeps the first poll from counting.
		long[] size = {-1};
		EngineHarness.waitFor(() -> {
			boolean stable = analysis.length() > 0 && analysis.length() == size[0];
			size[0] = analysis.length();
			return stable;
		});
	}

	@Test
	public void recoveredAnalysisPlaysWithoutANewRecording() {
		recordAndSaveAnalysis();
		engine.shutDown();

		// A new harness builds a new service, and with no new recording it can only play what it
		// recovers from analysis.obj.
		engine = new EngineHarness();
		for (int track = 0; track < 4; track++) {
			engine.controls.toggleMute(track);
		}
		playBach();
		assertTrue(rms(next(TURN)) > 300);
	}

	@Test
	public void takeBegunWhileTheLastOneIsRecoveredKeepsItsNotes() {
		Mixer mixer = engine.service.audioPipeline;
		assertTrue(engine.record(phrase(220, 330, 262)));
		// alone is the note count detected from the three-note take.
		int alone = mixer.getAnalyzer().getNoteDetector().getItems().size();
		recordAndSaveAnalysis();
		// Recovery starts and is joined after the new take has begun. The count below shows that
		// loading the saved analysis neither adds to nor replaces the new take's notes.
		assertTrue(engine.record(phrase(220, 330, 262), () -> {
			try {
				mixer.startRecovery(StorageFactory.INSTANCE.internalStorage()).join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}));
		assertEquals(alone, mixer.getAnalyzer().getNoteDetector().getItems().size());
	}

	static byte[] oscFloat(String address, float value) {
		// ByteBuffer writes big-endian by default, which is the byte order OSC uses.
		return osc(address, ",f", ByteBuffer.allocate(4).putFloat(value).array());
	}

	/**
	 * Each OSC string is padded with 1 to 4 zero bytes up to a multiple of 4, so it is always
	 * terminated. For example, the 17-byte "/mixer/reverb/wet" gets 3 zeros and ",f" gets 2.
	 */
	static byte[] osc(String address, String tags, byte[] argument) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String s : new String[] {address, tags}) {
			byte[] b = s.getBytes(StandardCharsets.US_ASCII);
			out.write(b, 0, b.length);
			for (int pad = 4 - b.length % 4; pad > 0; pad--) out.write(0);
		}
		out.write(argument, 0, argument.length);
		return out.toByteArray();
	}

	/** The compressor's steady output for a constant input of 0.8. */
	static float compressed(Mixer mixer) {
		float[] block = new float[4096];
		Arrays.fill(block, 0.8f);
		mixer.getCompressor().process(block);
		return block[block.length - 1];
	}

	@Test
	public void oscMessagesOnLoopbackReachTheParametersTheyName() throws Exception {
		EngineSettings.init();
		Mixer mixer = new Mixer(engine.service, StorageFactory.assetStorage(), StorageFactory.INSTANCE.internalStorage(), new SpectrumAnalyzer());
		MixerOscController.host = "127.0.0.1";
		// Binding port 0 lets the system pick a free loopback port. The probe is closed before the
		// controller is created on it.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			MixerOscController.port = probe.getLocalPort();
		}
		new MixerOscController(mixer);
		float before = compressed(mixer);

		try (DatagramSocket socket = new DatagramSocket()) {
			for (byte[] message : new byte[][] {oscFloat("/mixer/reverb/wet", 1f), oscFloat("/mixer/compressor/setThreshold", 0.25f)}) {
				socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), MixerOscController.port));
			}
		}
		// The expected levels fit a 4:1 ratio above the threshold. The first threshold gives 0.5 +
		// 0.3 / 4 = 0.575, 0.25 gives 0.25 + 0.55 / 4 = 0.3875, and later 0.4 gives 0.4 + 0.4 / 4
		// = 0.5.
		EngineHarness.waitFor(() -> Math.abs(compressed(mixer) - 0.3875f) < 0.01f);
		assertEquals(0.575f, before, 0.01f);

		float[] impulse = {1f, 0f};
		mixer.getReverb().process(impulse);
		// With wet set to 1, the impulse's first sample comes out as 0, so the direct signal does
		// not pass.
		assertEquals(0f, impulse[0], 0f);

		// A 64-bit argument is read whole.
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] message = osc("/mixer/compressor/setThreshold", ",d", ByteBuffer.allocate(8).putDouble(0.4).array());
			socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), MixerOscController.port));
		}
		EngineHarness.waitFor(() -> Math.abs(compressed(mixer) - 0.5f) < 0.01f);
	}
}
