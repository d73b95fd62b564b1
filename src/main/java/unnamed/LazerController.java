package unnamed;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Forwards control calls to every effect's instrument and switches the algorithm every 8 beats
 * unless paused or locked.
 */
public class LazerController {

	private static final Logger log = LoggerFactory.getLogger(LazerController.class);
	private static final Random random = new Random();
	/**
	 * GENTLE_WAVE is not in this pool, so random picks never select it.
	 */
	private static final List algorithms = new ArrayList(Arrays.asList(new AlgorithmType[] {
			AlgorithmType.PULSE_AND_SWAY,
			AlgorithmType.ALIASED_THROBBING }));
	private AlgorithmType current;
	/**
	 * One effect per voice.
	 */
	private final List effects = new ArrayList();
	/** Ms */
	private long lastTimeMs = -1;
	private int beatCounter = 0;
	private boolean paused = false;
	private boolean locked = false;

	/**
	 * One effect per map entry, in the map's iteration order; a null maxSize fails when unboxed
	 * to int.
	 */
	public LazerController(VisualEffectFactory factory, Map specs, Integer maxSize) {
		for (Iterator v = specs.entrySet().iterator(); v.hasNext();) {
			final Map.Entry spec = (Map.Entry) v.next();
			VisualEffect effect = factory.create(spec.getKey(), (EffectConfig) (spec.getValue()), maxSize);
			this.effects.add(effect);
		}
	}

	/**
	 * Randomly pick next algorithm.
	 * 
	 */
	public final void pickRandomAlgorithm() {
		log.debug("pick random playback algo");
		final int length = algorithms.size();
		final Object algo = algorithms.get(random.nextInt(length));
		this.setAlgorithm((AlgorithmType)algo);
	}

	/**
	 * Set bpm on all effects.
	 */
	public final void setBpm(int bpm) {
		log.debug("octane bpm " + bpm);
		final Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			final VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().setBpm((float) bpm);
		}

	}

	/**
	 * Advance all effects by the time elapsed since the last frame.
	 */
	public final void onFrame(long now) {
		// The first frame sees a delta of 0 rather than time since the epoch.
		if (this.lastTimeMs == -1) {
			this.lastTimeMs = now;
		}
		// Milliseconds to seconds, e.g. 16 ms gives 0.016.
		float deltaTime = (float) (now - this.lastTimeMs) / 1000.0F;
		this.lastTimeMs = now;
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.advance(deltaTime);
		}

	}

	public final void setAlgorithm(AlgorithmType key) {
		this.current = key;
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().setAlgorithm(key);
		}

	}

	public final void shiftOctave(boolean up) {
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().shiftOctave(up);
		}

	}

	public final int currentColor() {
		// The color comes from the first effect; with no effects it is a random palette color, which
		// also replaces the palette's current color.
		if (this.effects != null && this.effects.size() > 0) {
			return ((VisualEffect) (this.effects.get(0))).getColor();
		} else {
			return ColorPalette.getInstance().pickColor().toArgb();
		}

	}

	/**
	 * Periodically randomize algo unless paused or locked.
	 * 
	 */
	public final void onBeat(int tick) {
		if (tick == 0) {
			this.beatCounter++;
			int size;
			// Every 8th beat; the do-while needs at least two distinct types in the pool, or it
			// never ends.
			if (this.beatCounter % 8 == 0) {
				if (!this.paused && !this.locked) {
					size = algorithms.size();

					AlgorithmType algo;
					do {
						Object nextAlgo = algorithms.get(random.nextInt(size));
						algo = (AlgorithmType) nextAlgo;
					} while (algo == this.current);

					this.setAlgorithm(algo);
				}
			}
		}

		// Ticks go out after any switch, so a new modulator receives the tick that installed it.
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().onTick(tick);
		}

	}

	/**
	 * Pass the paused state on to all effects.
	 * 
	 * @param enable
	 */
	public final void setPaused(boolean enable) {
		// The paused state reaches modulators as setEnabled(enable).
		this.paused = enable;
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().setEnabled(enable);
		}

	}

	public final void setLocked(boolean value) {
		this.locked = value;
		Iterator it = this.effects.iterator();

		while (it.hasNext()) {
			VisualEffect effect = (VisualEffect) it.next();
			effect.getInstrument().setHold(value);
		}

	}
}
