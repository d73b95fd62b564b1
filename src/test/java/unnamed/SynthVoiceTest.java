package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaro.autofugue.engine.EngineSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building blocks of the bass synth's voices: envelopes and wavetables.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthVoiceTest {

	@Test
	public void aRetriggeredEnvelopeWithATransferCurveGlidesToItsFirstLevelWithoutAJump() throws Exception {
		EngineSettings.init();
		Envelope envelope = new Envelope(new Voice(32));
		envelope.loadJson(new JSONObject("{\"id\": 1, \"loop\": false, \"loopStart\": 0, \"loopEnd\": 1,"
				+ " \"transfer_function\": 2, \"bps\": [[0.01, 0.25], [1.0, 1.0]]}"), null);
		envelope.noteOn();
		for (int i = 0; i < 200; i++) {
			envelope.render(32);
		}
		// Retriggered while it sounds: a glide back to the first level, then the curve again.
		envelope.noteOn();
		float previous = envelope.output, largestStep = 0;
		for (int i = 0; i < 80; i++) {
			envelope.render(32);
			largestStep = Math.max(largestStep, Math.abs(envelope.output - previous));
			previous = envelope.output;
		}
		assertTrue("step " + largestStep, largestStep < 0.05f);
	}

	@Test
	public void aPluckedStringsBoostScalesTheWholeAddedFundamental() throws Exception {
		EngineSettings.init();
		float[][] lines = new float[2][];
		for (int boosted = 0; boosted < 2; boosted++) {
			Voice voice = new Voice(32);
			voice.note = 57;
			KarplusStrong string = new KarplusStrong(voice);
			string.loadJson(new JSONObject("{\"id\": 1, \"waveform\": 0, \"tuning\": 0, \"fundamentalBoost\": " + boosted * 0.25 + "}"), null);
			string.noteOn();
			lines[boosted] = string.delayLine.clone();
		}
		// The same seeded noise burst in both, so what differs is the added fundamental.
		for (int i = 0; i < lines[0].length; i++) {
			assertTrue("at " + i, Math.abs(lines[1][i] - lines[0][i]) <= 0.2501f);
		}
	}

	@Test
	public void aRingModulatorsCarrierStepsAtItsNotesPitch() throws Exception {
		EngineSettings.init();
		Voice voice = new Voice(32);
		voice.note = 69;
		RingModulator ring = new RingModulator(voice);
		ring.loadJson(new JSONObject("{\"id\": 1, \"waveTable1\": 0, \"waveTable2\": 0, \"tuning\": 0}"), null);
		ring.render(32);
		// 440 Hz steps 440 / (22050 / 1024) table entries a sample.
		assertEquals(32 * 440 / (22050 / 1024f) % 1024, ring.phase, 0.01f);
	}

	@Test
	public void aWavetableWithDeeperTroughsThanPeaksStaysWithinFullScale() {
		// Two inverted harmonics: the trough is deeper than the peak.
		for (float sample : WavetableBuilder.buildWavetable(2, 1024, new float[] {1, 1}, 1)) {
			assertTrue("sample " + sample, Math.abs(sample) <= 1.0001f);
		}
	}
}
