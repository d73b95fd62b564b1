/*
 * Reads analysis.obj back into a StateHistory and restores the analyzer's frame counter, recorded
 * count, normalizer and frames while holding analyzer.rawBytes. It then reruns note detection over
 * the restored frames. A read error, a null result, disabled analysis or an exception while
 * copying ends recovery with only a log line. On success the detected notes go to the mixer's
 * scheduler after the lock is released.
 */
package com.ellaro.autofugue.engine;

import unnamed.StorageBackend;
import unnamed.FileStore;

final class RecoverAnalysisTask implements Runnable {
	final AudioAnalyzer analyzer;
	private final StorageBackend storage;
	private final MixerHolder holder;

	RecoverAnalysisTask(AudioAnalyzer analyzer, StorageBackend storage, MixerHolder holder)
	{
		this.analyzer = analyzer;
		this.storage = storage;
		this.holder = holder;
	}

	@Override
	public final void run() {
		AudioAnalyzer.log.info("Recovering analysis");
		long startTime = System.currentTimeMillis();

		StateHistory history;
		try {
			// Any read or cast failure returns before the analyzer is touched.
			history = (StateHistory)new FileStore(storage).readObject("analysis.obj",
				StateHistory.class);
		} catch (Exception e) {
			AudioAnalyzer.log.error("Error recovering analysis " + e.toString());
			return;
		}

		// A null result also leaves the analyzer untouched.
		if (history == null) {
			AudioAnalyzer.log.warn("failed to recover analysis. file=analysis.obj");
			return;
		}

		// The enabled check and every field write happen under this one lock, so for any code that
		// also locks rawBytes they act as a single step.
		synchronized (analyzer.rawBytes) {
			try {
				// analysis may have been disabled in the meantime
				if (!analyzer.analysisEnabled) {
					AudioAnalyzer.log.info("Not recovering analysis");
					return;
				}

				analyzer.frameCounter = history.offset;
				analyzer.framesRecorded = history.length;
				analyzer.normalizerDb = history.scale;

				// Only the first framesRecorded entries are copied. Both analyzer.frames and
				// history.states need that many slots, or the catch below ends recovery with the
				// fields above already changed.
				for (int i = 0; i < analyzer.framesRecorded; i++) {
					analyzer.frames[i] = history.states[i].copy();
				}

				long endTime = System.currentTimeMillis();
				AudioAnalyzer.log.info("Recovering analysis took " + (endTime - startTime));

				// Detection runs over the frames just restored, with the restored counter and
				// count.
				analyzer.noteDetector.detectNotes(analyzer.frames,
					analyzer.frameCounter, analyzer.framesRecorded);
				analyzer.normalizerDb = history.scale;
			} catch (Exception e) {
				AudioAnalyzer.log.warn("Exception reading recovered analysis " + e.getMessage());
				return;
			}
		}

		AudioAnalyzer.log.info("normalizer " + Float.toString(analyzer.normalizerDb) + " dB");
		AudioAnalyzer.log.info("success recovering analysis");
		Mixer.log.info("success. now setting up detected notes");
		// This runs outside the lock and reaches the note detector through holder.mixer's own
		// analyzer.
		holder.mixer.scheduler.setDetectedNotes(holder.mixer.analyzer.getNoteDetector().getItems());
	}
}
