/*
 * Ties angle and amplitude to the tempo. A triangle LFO sweeps the angle at a rate built from
 * beats per second, octaveRange and rateMultiplier. A sine LFO at one cycle per beat swings
 * amplitude between depth and 1. Each input change goes through updateRates, so both LFO rates
 * stay current.
 */
package unnamed;

import com.ellaro.autofugue.util.DefaultLoggerProvider;
import com.ellaro.autofugue.util.Logger;
import java.util.Random;

public class TempoModulator implements Modulator {
	Logger log = new DefaultLoggerProvider().create(TempoModulator.class);
	private Random random = new Random();
	/** Exponent range for the triangle rate. Min is 0, max is 3. */
	float octaveRange = 3;
	/** Beats per second. */
	float beatsPerSecond = 130 / 60f;
	float depth = 0.2f;
	int beatCount = 0;
	boolean enabled = false;
	int rateMultiplier = 1;
	private ModulationOscillator lfoTri = new ModulationOscillator(OscillatorType.TRI, 0.5f);
	private ModulationOscillator lfoSin = new ModulationOscillator(OscillatorType.SIN, 0.5f);
	private ColorPalette palette = ColorPalette.getInstance();
	private RgbColor currentColor = palette.currentColor();

	public TempoModulator() {
		this.updateRates();
	}

	private void updateRates() {
		// The rate is bps·2^(octaveRange/rateMultiplier). At 120 bpm with range 3 and multiplier
		// 1, this is 2·8 = 16 and the triangle gets 8. Multiplier 4 gives 2·2^0.75 ≈ 3.36.
		float rate = (float) (this.beatsPerSecond * Math.pow(2, (this.octaveRange / this.rateMultiplier)));
		lfoTri.setRate(0.5f * rate);
		lfoSin.setRate(beatsPerSecond);
	}

	@Override
	public final void setBpm(float bpm) {
		log.debug(String.format("Bpm %s", bpm));
		this.beatsPerSecond = bpm / 60f;
		this.updateRates();
	}

	@Override
	public final void onTick(int tick) {
		if (tick == 0) {
			this.beatCount++;
			/** Shift color periodically. */
			if (this.beatCount % 4 == 0) {
				// About three times in four a fresh random pick, otherwise the palette's shared
				// current color.
				if (random.nextDouble() > 0.25) {
					this.currentColor = palette.pickColor();
				} else
					this.currentColor = palette.currentColor();
			}
		}
		/** Periodically pick a new rate multiplier unless enabled. */
		if (!enabled) {
			// Checked on every tick, not just tick 0, so each tick during an even beat redraws a
			// multiplier in 1..4.
			if (this.beatCount % 2 == 0) {
				this.rateMultiplier = this.random.nextInt(4) + 1;
			}
		}
		updateRates();
	}

	@Override
	public final void applyTo(OutputFrame e, float deltaTime) {
		e.angle = MathUtils.lerp(this.lfoTri.next(deltaTime), e.minAngle, e.maxAngle);
		e.amplitude = MathUtils.lerp(this.lfoSin.next(deltaTime), this.depth, 1);
		e.color = this.currentColor.toArgb();
	}

	/**
	 * When enabled, raises the minimum amplitude and stops the rate multiplier
	 * shift.
	 */
	@Override
	public final void setEnabled(boolean enable) {
		this.enabled = enable;
		// Raising depth to 0.7 narrows the amplitude swing to 0.7..1.
		this.depth = enable ? 0.7f : 0.2f;
		this.updateRates();
	}

	@Override
	public final void setHold(boolean value) {
	}

	@Override
	public final void shiftOctave(boolean up) {
		if (up) {
			this.octaveRange++;
		} else {
			this.octaveRange--;
		}
		// With the multiplier at least 1, the triangle rate stays between bps/2 and 4·bps.
		this.octaveRange = Math.min(3, Math.max(0, octaveRange));
		this.updateRates();
	}
}
