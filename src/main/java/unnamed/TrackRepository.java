package unnamed;

import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central storage for all {@link Track}s in the app
 */
public class TrackRepository {

    private final static Logger log = LoggerFactory.getLogger(TrackRepository.class);

    /**
     * Single shared repository; initialize must run once before tracks can be saved or deleted.
     */
    public static final TrackRepository INSTANCE = new TrackRepository();

    private final AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * Null until initialize; persist and deleteTrack need it set.
	 */
	private TrackStorage storage;

    private final ConcurrentMap<TrackId, Track> tracks = new ConcurrentHashMap<>();

    /**
     * Memory is updated even when the disk save fails, so the track stays visible for this
     * session. The result reflects only the disk save.
     */
    private boolean persist(final Track track) {
        log.debug("persist " + track.id);

		// persist into memory
        tracks.put(track.id, track);

		// persist to disk
        return storage.save(track);
    }

    /**
     * The name is stripped of control characters before it is used for both the file name and the
     * display name. The track is returned even if saving it failed.
     */
    public final Track createTrack(final String name,
				 			final AudioFormat encodingFormat,
				 			final Date created,
				 			final long duration,
				 			final Identifier composer,
				 			final Identifier beat) {
		// prepare new track
		final String sanitizedName = Recorder.stripControlChars(name);
        final Track track = new Track(
				Recorder.INSTANCE.uniqueFileName(sanitizedName, encodingFormat),
				encodingFormat,
				sanitizedName,
				created,
				duration,
				composer,
				beat);

		// persist track
		if (!persist(track)) {
			log.debug("creating new " + track);
			log.error("failed to persist a newly created track=" + track);
		}

		return track;
    }

    public final List<Track> getAllTracks() {
        log.debug("getAllTracks");
        final ArrayList<Track> list = new ArrayList<>(tracks.values());
        // Returns a copy sorted newest first; changing the list does not change the repository.
        Collections.sort(list, new TrackDateComparator(this));
        return list;
    }

    public final void initialize(final TrackStorage storage) {
		// compareAndSet lets only the first call through; later calls keep the first storage.
		if (!initialized.compareAndSet(false, true)) {
			log.warn("already initialized!");
			return;
		}

		this.storage = storage;

        // load tracks from storage
        log.debug("load");
		Map<TrackId, Track> loaded = this.storage.loadAll();
        // Loaded tracks are added to, and override, any already held in memory under the same id.
        tracks.putAll(loaded);
    }

    public final boolean updateTrack(final Track track) {
		// update track
        log.debug("updating " + track.id);

		// persist track
		return persist(track);
    }


    /**
     * Deletes a track and associated file.
     *
     * @param track the track to delete
     *
     * @return true if the track was deleted; false otherwise
     */
    public final boolean deleteTrack(final Track track) {
        log.debug("deleting " + track.id);
		// delete track from memory
        tracks.remove(track.id);

		// delete track from disk
		storage.delete(track);

		// The return value reflects only the file deletion; the storage delete result is not
		// included.
		return Recorder.INSTANCE.deleteFile(track.getFileName());
    }
}
