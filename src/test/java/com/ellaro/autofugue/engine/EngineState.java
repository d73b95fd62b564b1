package com.ellaro.autofugue.engine;

/**
 * Reads the engine state that the Perform tab's controls set.
 */
public final class EngineState {
	private EngineState() {
	}

	public static boolean beatRepeat(AudioService service) {
		return service.audioPipeline.beatRepeat;
	}

	/** The lock under which the audio thread renders a block and writes it to the output track. */
	public static Object renderLock(AudioService service) {
		return service.lock;
	}

	/** Where the voice is held in the detected notes, from 0 to 1. */
	public static float voicePosition(AudioService service) {
		return service.audioPipeline.scheduler.position;
	}
}
