package com.ellaro.autofugue.engine;

import unnamed.StorageBackend;
import unnamed.FileStore;

/**
 * Reads analysis.obj back into the analyzer. It then has the mixer's scheduler schedule the
 * current sequence's id.
 */
final class RecoverAnalysisTask implements Runnable {
	final AudioAnalyzer engine;
	private final StorageBackend file;
	private final MixerHolder holder;

	RecoverAnalysisTask(AudioAnalyzer engine, StorageBackend obj, MixerHolder holder)
	{
		this.engine = engine;
		file = obj;
		this.holder = holder;
	}

	@Override
	public final void run() {
		AudioAnalyzer.log.info("Recovering analysis");
		long startTime = System.currentTimeMillis();

		StateHistory obj;
		try {
			obj = (StateHistory)new FileStore(file).readObject("analysis.obj",
				StateHistory.class);
		} catch (Exception e) {
			AudioAnalyzer.log.error("Error recovering analysis " + e.toString());
			return;
		}

		if (obj == null) {
			AudioAnalyzer.log.warn("failed to recover analysis. file=analysis.obj");
			return;
		}

		// The flag check and all field writes happen under the rawBytes monitor, so other code
		// locking it never sees a half-restored analyzer.
		synchronized (engine.rawBytes) {
			try {
				// analysis may have been disabled in the meantime
				if (!engine.analysisEnabled) {
					AudioAnalyzer.log.info("Not recovering analysis");
					return;
				}

				engine.frameCounter = obj.offset;
				engine.framesRecorded = obj.length;
				engine.normalizerDb = obj.scale;

				// Only the first framesRecorded entries are copied. Both engine.frames and
				// obj.states need that many slots, or the catch below ends recovery with the
				// fields above already changed.
				for (int i = 0; i < engine.framesRecorded; i++) {
					engine.frames[i] = obj.states[i].copy();
				}

				long endTime = System.currentTimeMillis();
				AudioAnalyzer.log.info("Recovering analysis took " + (endTime - startTime));

				engine.noteDetector.detectNotes(engine.frames,
					engine.frameCounter, engine.framesRecorded);
				engine.normalizerDb = obj.scale;
			} catch (Exception e) {
				AudioAnalyzer.log.warn("Exception reading recovered analysis " + e.getMessage());
				return;
			}
		}

		// Every failure path has returned by now, so scheduling runs only after a complete
		// restore.
		AudioAnalyzer.log.info("normalizer " + Float.toString(engine.normalizerDb) + " dB");
		AudioAnalyzer.log.info("success recovering analysis");
		Mixer.log.info("success. now setting up detected notes");
		holder.mixer.scheduler.setDetectedNotes(holder.mixer.analyzer.getNoteDetector().getItems());
	}
}
