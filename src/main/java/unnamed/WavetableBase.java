/*
 * Wavetable oscillator that crossfades two waveforms. loadJson builds each waveform, either a
 * preset or custom amplitudes for type 4, and passes it to resampleTable for three frequency
 * bands. render picks the band pair for the note's frequency, reads both tables with linear
 * interpolation and blends them by the summed waveTableMix modulation. render depends on loadJson
 * having run first, since tableLow2 and its siblings start null.
 */
package unnamed;

import com.ellaro.autofugue.engine.EngineSettings;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WavetableBase extends Oscillator {

	private static final Logger log = LoggerFactory.getLogger(WavetableBase.class);
	
	float[] tableLow2;
	float[] tableMid2;
	float[] tableHigh2;
	float[] activeTable1 = new float[1026];
	float[] activeTable2 = new float[1026];

	public WavetableBase(Voice voice) {
		super(voice);
	}

	/** Read in custom wave amplitudes from json */
	private float[] readAmps(JSONObject o, String key, int id) throws JSONException {
		// Takes at most 12 entries, but the array keeps the JSON length, so later slots stay 0. A
		// non-numeric entry is logged and left 0.
		JSONArray amps = o.getJSONArray(key);
		float[] t = new float[amps.length()];
		for (int p = 0; p < amps.length(); p++) {
			if (p >= 12) break;
			float v = 0;
			try {
				v = (float) amps.getDouble(p);
			} catch (JSONException je) {
				log.debug("bad value. keep between 0 and 1");
			}
			t[p] = v;
			String patch = "p" + ((p + 1) + (id - 1) * 12);
			int voiceId = this.id;
			Float boxed = v;
		}
		return t;
	}

	@Override
	public void render(int frames) {
		/// get modulation signals
		this.renderChildren(frames);
		// Sums the outputs of non-audio children whose target is waveTableMix.
		float wm = 0;
		for (int p = 0; p < this.children.size(); p++) {
			Module c = (Module) this.children.get(p);
			if (c.isAudio || c.isAudio) continue;
			if (c.target.equals("waveTableMix")) {
				wm += c.output;
			}
		}
		float out = 0;
		// The clamped mix -1..1 maps to s2 in 0..1 for table 2, with s1 = 1 - s2. For example, wm
		// 0.5 gives s2 0.75 and s1 0.25; no modulation gives 0.5 each.
		float wmp = Math.min(1, Math.max(-1, wm));
		float s2 = (wmp + 1) *0.5f;
		float s1 = 1 - s2;
		float hfq = computeFrequency((float)voice.note);
		/// pick the tables for this frequency
		chooseTables(hfq);
		// Table steps per sample for one pass of 1024 entries per cycle; 440 Hz at 48000 Hz gives
		// about 9.39.
		float speedup = hfq / (EngineSettings.getInstance().getSampleRateFloat() / 1024f);
		for (int idx = 0; idx < frames; idx++) {
			int i_phase = (int)(phase); // Integer part of phase
			/// For interpolation, we need to access adjacent samples.
			int i_phase_plus_1 = i_phase + 1;

			// i_phase is at most 1023, so the +1 read reaches index 1024 and needs at least 1025
			// entries.
			out = activeTable1[i_phase] + ((activeTable1[i_phase_plus_1] - activeTable1[i_phase])) * (phase - i_phase);
			float out2 = activeTable2[i_phase] + ((activeTable2[i_phase_plus_1] - activeTable2[i_phase])) * (phase - i_phase);
			out = out * s1 + out2 * s2;

			outputBuffer[idx] = out;
			/// advance phase and wrap around the table
			phase += speedup;
			// A loop rather than one subtraction keeps phase below 1024 even when speedup exceeds
			// 1024.
			while (phase >= 1024)
				phase -= 1024;

		}
	}

	@Override
	public void loadJson(JSONObject patch, LoadContext ctx) throws JSONException {
		this.id = patch.getInt("id");
		this.tuning = (float) patch.getDouble("tuning");
		Float f = this.tuning;
		if (patch.has("portamento")) {
			this.portamento = (float) patch.getDouble("portamento");
		} else
			this.portamento = 0;
		f = this.portamento;
		float[] table1;
		float[] table2;
		int ctype1 = patch.getInt("waveTable1");
		int ctype2 = patch.getInt("waveTable2");
		// Type 4 reads custom amplitudes; any other type comes from createWaveform.
		if (ctype1 == 4) {
			table1 = this.readAmps(patch, "amps1", 1);
		} else
			table1 = Oscillator.createWaveform(ctype1);
		if (ctype2 == 4) {
			table2 = this.readAmps(patch, "amps2", 2);
		} else
			table2 = Oscillator.createWaveform(ctype2);
		/**
		 * Tables for the low, mid and high frequency ranges.
		 */
		int sr = EngineSettings.getInstance().getSampleRate();
		tableLow = Oscillator.resampleTable(table1, sr / 2 / 100);
		tableMid = Oscillator.resampleTable(table1, sr / 2 / 250);
		tableHigh = Oscillator.resampleTable(table1, sr / 2 / 750);
		tableLow2 = Oscillator.resampleTable(table2, sr / 2 / 100);
		tableMid2 = Oscillator.resampleTable(table2, sr / 2 / 250);
		tableHigh2 = Oscillator.resampleTable(table2, sr / 2 / 750);
	}

	final void chooseTables(float f) {
		// Below 100 Hz uses low, 100 up to 250 uses mid, 250 and above uses high. For example, 220
		// Hz picks the mid pair. Both tables switch together so the blend compares matching bands.
		if (f < 100) {
			activeTable1 = tableLow;
			activeTable2 = tableLow2;
		} else {
			if (f < 250) {
				activeTable1 = tableMid;
				activeTable2 = tableMid2;
			} else {
				activeTable1 = tableHigh;
				activeTable2 = tableHigh2;
			}
		}
	}
}
