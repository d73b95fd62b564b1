/*
 * Drives the bound AudioService through EngineHarness: it records synthesized phrases, loads a
 * score and a beat, plays them, and judges the output by RMS, an autocorrelation pitch count and a
 * sample-difference brightness measure. Each test gets a fresh harness in start, which stop shuts
 * down. Some tests go past the controls into the service's Mixer after releaseAudioResources.
 * There they reconfigure the bass synth or a DrumMachine from an edited techno.json, or render
 * blocks directly and read the primary clock.
 */
package com.ellaro.autofugue.engine;

import static com.ellaro.autofugue.testing.EngineHarness.id;
import static com.ellaro.autofugue.testing.EngineHarness.phrase;
import static com.ellaro.autofugue.testing.EngineHarness.rms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ellaro.autofugue.testing.EngineHarness;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Identifier;
import unnamed.StorageBackend;
import unnamed.StorageFactory;

/**
 * The engine bound as the tabs bind it: recording a voice, loading content, playing the fugue.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final Identifier TECHNO_BEAT = id(31), ACID_HOUSE_BEAT = id(36), BACH_FUGUE = id(51), HANDEL_HALLELUJAH = id(56);

	EngineHarness engine;

	@Before
	public void start() {
		engine = new EngineHarness();
	}

	@After
	public void stop() {
		engine.shutDown();
	}

	@Test
	public void sungPhraseHasNotesAndSilenceHasNone() {
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		// This is two seconds of zeros at the 22050 Hz rate that phrase uses, and the take must
		// report that it found no notes.
		assertFalse(engine.record(new short[22050 * 2]));
	}

	/** The first four seconds of the voice alone singing the score. */
	short[] voiceSinging(Identifier score) {
		engine.load(score, TECHNO_BEAT);
		// Rewinding under the render lock makes the captured audio start at the top of the piece,
		// wherever the audio thread was.
		engine.rewindAndListen();
		engine.controls.startPlayback();
		return engine.output(88200);
	}

	/** How many 0.1 s frames have their pitch (by autocorrelation) within 2 % of hz. */
	static int framesAt(short[] x, double hz) {
		int count = 0;
		// Frames start every 2205 samples. The inner loops read up to from + 2047 + 299 = from +
		// 2346, so the 2400 guard keeps x[i + l] inside the array.
		for (int from = 0; from + 2400 < x.length; from += 2205) {
			double best = -1;
			int lag = 0;
			// Lags 30 to 299 cover pitches from 22050 / 299 ≈ 73.7 Hz up to 22050 / 30 = 735 Hz.
			for (int l = 30; l < 300; l++) {
				double c = 0;
				for (int i = from; i < from + 2048; i++) {
					c += x[i] * (double) x[i + l];
				}
				// Because best starts at -1, an all-zero frame gives c = 0 at lag 30 and reads as
				// 735 Hz, which matches neither tested pitch.
				if (c > best) {
					best = c;
					lag = l;
				}
			}
			// For example, lag 56 gives 22050 / 56 = 393.75 Hz, a ratio of 1.0045 to 392, inside
			// the 2 % band.
			if (Math.abs(22050.0 / lag / hz - 1) < 0.02) count++;
		}
		return count;
	}

	/** The high band of the first two seconds: the RMS of the sample-to-sample differences. */
	static double brightness(short[] x) {
		double sum = 0;
		// Differencing neighbours weighs high frequencies more, so this tracks timbre. The caller
		// must pass at least 44100 samples.
		for (int i = 1; i < 44100; i++) {
			sum += (x[i] - x[i - 1]) * (double) (x[i] - x[i - 1]);
		}
		return Math.sqrt(sum / 44100);
	}

	@Test
	public void fugueSingsTheScorePitchesAudiblyAndStops() {
		assertTrue(engine.record(phrase(220, 277, 330, 262)));
		// Each toggleMute returns the new muted state, and muting all four tracks leaves only the
		// voice.
		for (int track = 0; track < 4; track++) {
			assertTrue(engine.controls.toggleMute(track));
		}
		short[] bach = voiceSinging(BACH_FUGUE);
		assertTrue("rms " + rms(bach), rms(bach) > 300);
		// The sung pitches are 220, 277, 330 and 262 Hz. Finding 392 Hz here and 293.7 Hz under
		// Handel shows that the voice follows the loaded score, not the phrase.
		assertTrue(framesAt(bach, 392) >= 2);
		assertEquals(0, framesAt(bach, 293.7));
		engine.rewindAndListen();
		// The first 44100 samples after a second rewind must keep 0.8 to 1.2 times the first
		// take's brightness.
		assertEquals("the first bar after each rewind alike", 1, brightness(engine.output(44100)) / brightness(bach), 0.2);
		engine.controls.stopPlayback();

		short[] handel = voiceSinging(HANDEL_HALLELUJAH);
		assertTrue(framesAt(handel, 293.7) >= 2);

		engine.controls.stopPlayback();
		// Clearing, discarding 2048 samples and clearing again drops blocks already in flight, so
		// the next half second must be exact zeros.
		engine.clearOutput();
		engine.output(2048);
		engine.clearOutput();
		assertEquals(0, rms(engine.output(22050)), 0);
	}

	@Test
	public void aBassNoteMayLeaveOutItsVelocityButABrokenSampleOrSynthNodeFailsTheBeat() throws Exception {
		engine.load(BACH_FUGUE, TECHNO_BEAT);
		engine.service.releaseAudioResources();
		Mixer mixer = engine.service.audioPipeline;
		JSONObject techno;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("beats/techno/techno.json")) {
			techno = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		JSONObject beat = techno.getJSONObject("beats").getJSONObject("techno_1");
		// With velocity removed from the first synth note, configure still succeeds and the note
		// falls back to 72.
		beat.getJSONObject("synth_part").getJSONArray("synth_score").getJSONObject(0).remove("velocity");
		mixer.bassSynth.configure(beat.getJSONObject("synth_part"), new SilentCallback());
		TimeSlice first = (TimeSlice) mixer.bassSynth.eventsByPosition.get(TimeSlice.encode(0, 0, 0));
		assertEquals(72, ((SynthNoteEvent) first.timeSlices.get(0)).velocity);

		// The kick sample without its num field is written to internal storage and loaded through
		// a new DrumMachine, which must throw EngineException.
		beat.getJSONObject("samples").getJSONObject("kick").remove("num");
		StorageBackend files = StorageFactory.INSTANCE.internalStorage();
		files.getFile("broken.json").getParentFile().mkdirs();
		Files.write(files.getFile("broken.json").toPath(), techno.toString().getBytes(StandardCharsets.UTF_8));
		DrumMachine drums = new DrumMachine(256, mixer.bassSynth, engine.service, files, new SpectrumAnalyzer());
		assertThrows(EngineException.class, () -> drums.load("broken.json", "techno_1", new SilentCallback()));

		// A remapper without its target, then an envelope without its loop flag.
		JSONObject part = beat.getJSONObject("synth_part");
		JSONArray nodes = part.getJSONObject("synth_def").getJSONArray("nodes");
		nodes.getJSONObject(0).getJSONArray("arcs").put(9);
		// Node 0 gains an arc to the new node 9, which has a multiplier and an offset but no
		// target.
		nodes.put(new JSONObject().put("id", 9).put("type", "CONTROL_RATE_REMAPPER").put("multiplier", 1).put("offset", 0));
		assertThrows(JSONException.class, () -> mixer.bassSynth.configure(part, new SilentCallback()));
		nodes.getJSONObject(3).put("target", "preGain");
		nodes.getJSONObject(2).remove("loop");
		assertThrows(JSONException.class, () -> mixer.bassSynth.configure(part, new SilentCallback()));
	}

	@Test
	public void aWorkoutStoppedBeforeItsTimedRendersMeasuresNothing() {
		Workout workout = new Workout(new Mixer(engine.service, StorageFactory.assetStorage(), StorageFactory.INSTANCE.internalStorage(), new SpectrumAnalyzer()));
		// Stopping before runWorkout leaves getCpuPercent at -1, with no measurement made.
		workout.stop();
		workout.runWorkout();
		assertEquals(-1, workout.getCpuPercent(), 0);
	}

	@Test
	public void loadedScoreAndBeatSetTheClocksAndTempo() {
		engine.load(HANDEL_HALLELUJAH, ACID_HOUSE_BEAT);
		engine.service.releaseAudioResources();
		Mixer mixer = engine.service.audioPipeline;
		assertEquals(126, mixer.getTempo());

		mixer.setPlaying(true);
		int maxBeat = 0, maxMeasure = 0;
		short[] block = new short[256];
		// 2000 blocks of 256 samples are 512000 samples, about 23.2 s. At 126 bpm a beat is 10500
		// samples, so about 48.8 beats pass, while the peaks asserted below are far smaller.
		for (int i = 0; i < 2000; i++) {
			mixer.render(block);
			maxBeat = Math.max(maxBeat, mixer.getPrimaryClock().getBeat());
			maxMeasure = Math.max(maxMeasure, mixer.getPrimaryClock().getMeasure());
		}
		assertEquals(2, maxBeat);
		assertEquals(5, maxMeasure);
	}
}
