/*
 * Load context passed to audioPipeline.loadBeat, holding the LoadBeatTask that created it.
 */
package com.ellaro.autofugue.engine;

import unnamed.LoadContext;

final class BeatLoadCallback implements LoadContext {
	final LoadBeatTask task;

	BeatLoadCallback(LoadBeatTask task)
	{
		this.task = task;
	}
}
