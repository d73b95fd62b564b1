package com.ellaro.autofugue.engine;

import java.io.FileNotFoundException;

import unnamed.EventBus;
import com.ellaro.autofugue.util.UiThread;
import unnamed.Composer;
import unnamed.ContentManager;
import unnamed.Identifier;
import unnamed.Score;

/**
 * Loads a score under service.lock and records its composer. Success posts ScoreLoadedEvent, and
 * any exception posts ScoreFailedEvent.
 */
final class LoadScoreTask implements Runnable {
	final AudioService service;
	private final Identifier scoreKey;

	LoadScoreTask(AudioService service, Identifier scoreKey)
	{
		this.service = service;
		this.scoreKey = scoreKey;
	}

	@Override
	public final void run() {
		synchronized (service.lock) {
			Score score = ContentManager.instance.getScoreById(scoreKey);

			Composer composer = ContentManager.instance.getComposerByItemId(scoreKey);

			try {
				// A null score or composer throws inside this try and ends as ScoreFailedEvent.
				service.audioPipeline.loadScore(score.descriptionId);

				service.setComposer(composer.id);
				EventBus.post(new ScoreLoadedEvent(scoreKey));
			} catch(FileNotFoundException fnfe) {
				// A missing file also shows a toast, handed to the UI thread by UiThread.post.
				UiThread.post(new ShowMissingFugueTask(this, fnfe));

				AudioService.log.debug("Exception loading score", fnfe);
				EventBus.post(new ScoreFailedEvent(scoreKey));
			} catch (Exception e) {
				AudioService.log.debug("Exception loading score", e);
				EventBus.post(new ScoreFailedEvent(scoreKey));
			}
		}
	}
}
