package unnamed;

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
	public void aWavetableWithDeeperTroughsThanPeaksStaysWithinFullScale() {
		// Two inverted harmonics: the trough is deeper than the peak.
		for (float sample : WavetableBuilder.buildWavetable(2, 1024, new float[] {1, 1}, 1)) {
			assertTrue("sample " + sample, Math.abs(sample) <= 1.0001f);
		}
	}
}
