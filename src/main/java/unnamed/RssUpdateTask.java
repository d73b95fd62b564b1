/*
 * An AsyncTask that refreshes the repository from RSS. doInBackground builds one source per URL in
 * the rss_inspirations resource array and loads each in turn. It gathers entries whose keys are
 * not yet in the repository, puts them into the shared map, serializes the whole map to internal
 * storage, and queues the new keys to be chosen first. onPostExecute then passes the repository's
 * next pick to the callback, if one was given.
 */
package unnamed;

import android.os.AsyncTask;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RssUpdateTask extends AsyncTask {

	final InspirationRepository repository;
	private final ValueCallback callback;

	public RssUpdateTask(InspirationRepository repository) {
		this.repository = repository;
		// Without a callback, the task only refreshes the repository and notifies no one.
		this.callback = null;
	}

	public RssUpdateTask(InspirationRepository repository, ValueCallback callback) {
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		InspirationRepository.log.debug("RssUpdateTask executing");

		InspirationRepository repository = this.repository;
		
		List<InspirationSource> retrievers = new ArrayList<>();
		for (String url : AutoFugueApplication.getAppResources().getStringArray(R.array.rss_inspirations)) {
			retrievers.add(new RssInspirationSource(url));
		}

		InspirationRepository.log.info("Rss retrievers size " + retrievers.size());

        Map newInspirations = new ConcurrentHashMap();

		for (InspirationSource retriever : retrievers) {
			retriever.load();

			int count = 0;
			while (retriever.hasNext()) {
				Inspiration next = retriever.next();

				if (next != null && ! this.repository.inspirations.containsKey(next.key)) {
					// The check happens before incrementing, so each feed contributes up to 21
					// entries: counts 0 through 20 pass. Titles containing that phrase are skipped
					// and do not count. A key repeated across feeds is overwritten in the map but
					// counted again.
					if(count <= 20 && !(next.getTitle().contains("American Voices"))) {
						++count;
						newInspirations.put(next.key, next);
					}
				}
			}
		}

        InspirationRepository.log.debug("persisting: " + newInspirations.size());

        // The save is skipped when nothing new arrived; when it runs, it writes the same file name
        // the repository constructor reads.
        if (!newInspirations.isEmpty()) {
            // add to caches
            this.repository.inspirations.putAll(newInspirations);

            // save to disk
            this.repository.storage.writeObject(this.repository.simpleName, this.repository.inspirations);
        }

        // queue the new ones so they are chosen first
        this.repository.recentlyDownloaded.addAll(newInspirations.keySet());

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		InspirationRepository.log.debug("RssUpdateTask onPostExecute");
		if (callback != null) {
			// This runs on the UI thread after doInBackground, so the new keys are already queued
			// and the pick will be one of them.
			callback.accept(repository.nextInspiration());
		}
	}
}
