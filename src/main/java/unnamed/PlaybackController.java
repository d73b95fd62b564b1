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
 * Forwards control calls to every track's instrument and switches the algorithm every 8 beats
 * unless paused or locked.
 */
public class PlaybackController {

	private static final Logger log = LoggerFactory.getLogger(PlaybackController.class);
	private static final Random random = new Random();
	/**
	 * GENTLE_WAVE is not in this pool, so random picks never select it.
	 */
	private static final List algorithms = new ArrayList(Arrays.asList(new AlgorithmType[] {
			AlgorithmType.PULSE_AND_SWAY,
			AlgorithmType.ALIASED_THROBBING }));
	private AlgorithmType current;
	/**
	 * One track per voice.
	 */
	private final List tracks = new ArrayList();
	/** Ms */
	private long lastTimeMs = -1;
	private int beatCounter = 0;
	private boolean paused = false;
	private boolean locked = false;

	/**
	 * One track per map entry, in the map's iteration order; a null octaveRange fails when unboxed
	 * to int.
	 */
	public PlaybackController(VoiceFactory voices, Map specs, Integer octaveRange) {
		for (Iterator v = specs.entrySet().iterator(); v.hasNext();) {
			final Map.Entry spec = (Map.Entry) v.next();
			Track2 track = voices.create(spec.getKey(), (VoiceConfig) (spec.getValue()), octaveRange);
			this.tracks.add(track);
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
	 * Set bpm on all tracks.
	 * 
	 * @param configKey
	 */
	public final void setOctave(int configKey) {
		// configKey is forwarded to each instrument as its bpm.
		log.debug("octane bpm " + configKey);
		final Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			final Track2 simulation = (Track2) it.next();
			simulation.getInstrument().setBpm((float) configKey);
		}

	}

	/**
	 * Advance all tracks by the time elapsed since the last frame.
	 */
	public final void onFrame(long now) {
		// The first frame sees a delta of 0 rather than time since the epoch.
		if (this.lastTimeMs == -1) {
			this.lastTimeMs = now;
		}
		// Milliseconds to seconds, e.g. 16 ms gives 0.016.
		float deltaTime = (float) (now - this.lastTimeMs) / 1000.0F;
		this.lastTimeMs = now;
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.advance(deltaTime);
		}

	}

	public final void setAlgorithm(AlgorithmType key) {
		this.current = (AlgorithmType) key;
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.getInstrument().setAlgorithm(key);
		}

	}

	public final void shiftOctave(boolean up) {
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.getInstrument().shiftOctave(up);
		}

	}

	public final int currentColor() {
		// The color comes from the first track; with no tracks it is a random palette color, which
		// also replaces the palette's current color.
		if (this.tracks != null && this.tracks.size() > 0) {
			return ((Track2) (this.tracks.get(0))).getColor();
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
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.getInstrument().onTick(tick);
		}

	}

	/**
	 * Pass the paused state on to all tracks.
	 * 
	 * @param enable
	 */
	public final void setPaused(boolean enable) {
		// The paused state reaches modulators as setEnabled(enable).
		this.paused = enable;
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.getInstrument().setEnabled(enable);
		}

	}

	public final void setLocked(boolean value) {
		this.locked = value;
		Iterator it = this.tracks.iterator();

		while (it.hasNext()) {
			Track2 simulation = (Track2) it.next();
			simulation.getInstrument().setHold(value);
		}

	}
}
