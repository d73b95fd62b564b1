/*
 * Default modulator. It sweeps the angle across the frame's full range on a sine LFO at 0.25
 * cycles per second, one sweep every 4 seconds. Amplitude stays at 0.5 and color stays white.
 * Tempo, ticks and every control toggle are ignored.
 */
package unnamed;

public final class SineSwayModulator implements Modulator {
	private static final RgbColor color = new RgbColor();

	private ModulationOscillator lfo = new ModulationOscillator(OscillatorType.SIN, 0.25f);

	public SineSwayModulator() {
	}

	@Override
	public final void setBpm(float bpm) {
	}

	@Override
	public final void onTick(int tick) {
	}

	@Override
	public final void applyTo(OutputFrame frame, float deltaTime) {
		frame.angle = MathUtils.lerp(this.lfo.next(deltaTime), frame.minAngle, frame.maxAngle);
		frame.amplitude = 0.5f;
		frame.color = color.toArgb();
	}

	@Override
	public final void setEnabled(boolean enable) {
	}

	@Override
	public final void shiftOctave(boolean up) {
	}

	@Override
	public final void setHold(boolean value) {
	}
}
