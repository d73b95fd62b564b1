/*
 * A process-wide singleton holding a map of inspirations by key, shared with RssUpdateTask, which
 * fills it on a background thread. The map is seeded from a serialized file in internal storage
 * named after the class's simple name; if that file is absent, it is seeded from the pre-packaged
 * string resources. requestInspiration hands one inspiration to a callback and starts a background
 * RSS refresh at most once per interval. nextInspiration prefers keys queued by the latest
 * refresh; otherwise it picks a random key outside the last five used, and it records what it
 * chooses as current for randomWord.
 */
package unnamed;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class InspirationRepository {

	static final Logger log = Logger.getLogger(InspirationRepository.class);

    /**
     * Singleton instance of InspirationRepository
     */
	private static InspirationRepository instance;

	/**
	 * The most recently chosen inspiration.
	 */
	private Inspiration current;

	final String simpleName;
    /**
     * 1,800,000 ms is 30 minutes between background refreshes.
     */
    private final long updateIntervalMs = 1800000L;

	/**
	 * Starting at zero means the first request that finds inspirations always starts a refresh.
	 */
	private long mostRecentFetchTime = 0;
    final ConcurrentHashMap inspirations;
    final FileStore storage = new FileStore(StorageFactory.INSTANCE.internalStorage());
    /**
     * RssUpdateTask adds keys here only after putting them into the map, so every polled key
     * resolves to an entry.
     */
    final LinkedBlockingQueue recentlyDownloaded = new LinkedBlockingQueue();
	private final LinkedBlockingQueue recentlyUsed;
	private final Random random = new Random();
	
	public synchronized static InspirationRepository getInstance() {
		if (instance == null) {
			instance = new InspirationRepository();
		}
		return instance;
	}

	private InspirationRepository() {
		simpleName = InspirationRepository.class.getSimpleName();
		// A history of at most five keys; nextInspiration polls the oldest one before offering
		// when the queue is full.
		recentlyUsed = new LinkedBlockingQueue(5);

		// Try to load from storage.
		log.debug("load");
		
        Map saved = null;
        try {
			// readObject returns null for a missing file, a wrong type or any read error, and each
			// of these falls through to the packaged list.
			saved = (Map)this.storage.readObject(this.simpleName, ConcurrentHashMap.class);
        } catch (ClassCastException e) {
            log.errorWithThrowable("Exception loading inspirations from disk", e);
        }
        if (saved == null) {
			log.debug("no downloaded inspirations found on disk, loading pre-packaged inspirations");
            saved = InspirationRepository.loadPrePackagedInspirations();
        }

        inspirations = new ConcurrentHashMap();
		inspirations.putAll(saved);
	}

    private static Map loadPrePackagedInspirations() {
        // for each pre-packaged inspiration
        Map inspirations = new ConcurrentHashMap();
        for (String prePackagedInspiration : AutoFugueApplication.getAppContext().getResources().getStringArray(R.array.pre_packaged_inspirations)) {
            // The resource string serves as both key and title, so identical strings collapse into
            // one entry.
            Inspiration inspiration = new Inspiration(new InspirationKey(prePackagedInspiration), prePackagedInspiration);
            inspirations.put(inspiration.key, inspiration);
        }
        return inspirations;
    }

    public final void requestInspiration(final ValueCallback callback) {
		log.debug("getMeOne");
        int keySetSize = (int)inspirations.keySet().size();
		if (keySetSize > 0) {
			log.debug("inspirations exist: " + keySetSize);
			long currentTime = System.currentTimeMillis();
			// Example: with the last fetch at 1,000,000 and now at 2,800,001, the difference
			// 1,800,001 exceeds 1,800,000, so a refresh starts. The fetch time is set before the
			// task runs, so a failed fetch also waits out the full interval.
			if (currentTime - mostRecentFetchTime > updateIntervalMs) {
				log.debug("updating: currentTime=" + currentTime + " lastUpdateTime="
						+ mostRecentFetchTime + " interval=" + updateIntervalMs);
				mostRecentFetchTime = currentTime;
				new RssUpdateTask(this).execute();
			}
			// The callback gets a pick from the current set at once; the refresh's results are
			// only used on later calls.
			callback.accept(nextInspiration());
		} else {
			log.debug("no inspirations exist, updating");
			mostRecentFetchTime = System.currentTimeMillis();
			// With nothing to choose from, the callback is handed to the task and called after the
			// fetch. If the fetch adds nothing, it receives null.
			new RssUpdateTask(this, callback).execute();
		}
	}


	/**
	 * Get a random word from the current inspiration.
	 * 
	 * @return random word from inspiration
	 */
	public final String randomWord() {
		if (current == null) {
			return "random";
		}

		// Example: "The Big Storm Ahead" is split and shuffled, and the first word longer than
		// three characters is returned, so either "Storm" or "Ahead". A title with no such word
		// yields "random".
		List<String> words = new ArrayList<String>(Arrays.asList(current.getTitle().split("\\s+")));

		Collections.shuffle(words, random);

		for (String w : words) {
			if (w.length() > 3) {
				return w;
			}
		}

		return "random";
	}

	public final Inspiration nextInspiration() {
        InspirationKey selection = null;
		
		if (!recentlyDownloaded.isEmpty()) {
			log.debug("choosing recently downloaded");
			selection = (InspirationKey)recentlyDownloaded.poll();
		}
		else {
			log.debug("choosing random selection");
			// remove recently used :
			List list = new ArrayList(inspirations.keySet());
			// This relies on InspirationKey.equals to drop each key held in the history.
			list.removeAll(recentlyUsed);
			
			// if all inspirations are recently used, reuse the oldest recently used one
			if (list.isEmpty()) {
				// The oldest history key is polled here and re-offered below, so it moves to the
				// newest slot in the history.
				selection = (InspirationKey)this.recentlyUsed.poll();
				// null if still empty
			}
			else {
				// get a random one from the new list
			    selection = (InspirationKey)list.get(random.nextInt(list.size()));
			}
			
			if (selection == null) {
				log.warn("could not get random inspiration, null");
				return null;
			}
		}

		// make room in the queue of the most recently used
		if (this.recentlyUsed.remainingCapacity() <= 0) {
			this.recentlyUsed.poll();
		}
		this.recentlyUsed.offer(selection);

        this.current = (Inspiration) this.inspirations.get(selection);
        return this.current;
    }
}
