package com.ellaro.autofugue.engine;

import unnamed.EventBus;
import unnamed.Beat;
import unnamed.BeatGenre;
import unnamed.ContentManager;
import unnamed.Identifier;

/**
 * Loads a beat by genre and detail id under service.lock, then records it as the current beat.
 * Success posts ScoreLoadedEvent with the beat key.
 */
final class LoadBeatTask implements Runnable {
	final AudioService service;
	private final Identifier beatKey;

	LoadBeatTask(AudioService service, Identifier beatKey)
	{
		this.service = service;
		this.beatKey = beatKey;
	}

	@Override
	public final void run() {
		synchronized (service.lock) {
			AudioService.log.info("service beat: " + this.beatKey);

			try {
				Beat beat = ContentManager.instance.getBeatById(beatKey);
				BeatGenre genre = ContentManager.instance.getBeatGenreByItemId(beatKey);

				service.audioPipeline.loadBeat(genre.descriptionId, beat.detailId, new BeatLoadCallback(this));

				service.setBeat(beatKey);
				EventBus.post(new ScoreLoadedEvent(beatKey));
			} catch (Exception e) {
				AudioService.log.debug("exception while loading beat", e);

				// Any failure, including a null beat or genre, posts ScoreFailedEvent with the
				// beat key.
				EventBus.post(new ScoreFailedEvent(beatKey));
			}
		}
	}
}
