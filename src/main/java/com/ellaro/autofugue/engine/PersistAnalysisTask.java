/*
 * Snapshots the analyzer's frame counter, recorded frame count, normalizer level and frames into a
 * StateHistory, then writes it as analysis.obj through a FileStore over the given storage. It logs
 * success, failure and elapsed milliseconds, and RecoverAnalysisTask reads the same file name
 * back.
 */
package com.ellaro.autofugue.engine;

import unnamed.StorageBackend;
import unnamed.FileStore;

final class PersistAnalysisTask implements Runnable {
final AudioAnalyzer analyzer;
private final StorageBackend storage;

PersistAnalysisTask(AudioAnalyzer analyzer, StorageBackend storage)
{
	this.analyzer = analyzer;
	this.storage = storage;
}

@Override
public final void run() {
	AudioAnalyzer.log.info("Storing analysis to analysis.obj");

	long startTime = System.currentTimeMillis();

	try {
		StateHistory analysis = new StateHistory(
			analyzer.frameCounter,
			analyzer.framesRecorded,
			analyzer.normalizerDb,
			analyzer.frames
			);

		AudioAnalyzer.log.info("got persisted analysis object");

		// Failure shows up either as a false result or as an exception.
		boolean result = new FileStore(storage).writeObject("analysis.obj",
			analysis);

		if (result) {
			AudioAnalyzer.log.info("wrote persisted analysis to disk");
		} else {
			AudioAnalyzer.log.info("wrote persisted analysis to disk FAILED");
		}

		long endTime = System.currentTimeMillis();
		AudioAnalyzer.log.info("persisting analysis took " + (endTime - startTime));
	} catch (Exception e) {
		// Exceptions end with a warning and are not rethrown.
		AudioAnalyzer.log.warn("Getting PersistedAnalysis object failed. Exeption " + e.getMessage());
	}

}
}
