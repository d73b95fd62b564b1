/*
 * Stores each track as a JSON string in a private SharedPreferences file, with one entry per track
 * keyed by its id string. loadAll parses every entry and skips any that fail. save and delete
 * commit synchronously and return the result of the commit.
 */
package unnamed;

import android.content.SharedPreferences;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefsTrackStorage implements TrackStorage {

	private static final Logger log = LoggerFactory.getLogger(SharedPrefsTrackStorage.class);

	/**
	 * The file is named after TrackRepository's class and opened with mode 0, the private mode,
	 * when this object is constructed.
	 */
	private final SharedPreferences prefs = AutoFugueApplication
			.getAppContext()
			.getSharedPreferences(TrackRepository.class.getName(), 0);

	@Override
	public Map<TrackId, Track> loadAll() {
		log.verbose("loading all tracks from disk");

		Map<TrackId, Track> tracks = new HashMap<TrackId, Track>();

		final Map<String, ?> onDisk = prefs.getAll();
		if (onDisk == null) {
			log.warn("no tracks found on disk");
			return tracks;
		}

		for (Object value : onDisk.values()) {
			final Track t;
			try {
				t = TrackJson.fromJson(value);
			} catch (Exception e) {
				log.error("Exception parsing json " + value + "\n" + e.toString());
				// A malformed entry is logged and skipped, so one bad value does not stop the rest
				// from loading.
				continue;
			}

			// Keyed by the id parsed from the JSON, not by the preference key. A null (unknown
			// version) is skipped.
			if (t != null) tracks.put(t.id, t);
		}
		log.verbose("found tracks on disk: "
				+ tracks.size());
		return tracks;
	}

	@Override
	public boolean save(final Track t) {
		log.verbose("persisting track to disk: " + t.id);

		final SharedPreferences.Editor editor = prefs.edit();

		// encode track data into json string
		try {
			editor.putString(t.id.toString(), TrackJson.toJson(t));
		} catch (final Exception e) {
			log.warn("Failed to write track to sharedPrefs " + e.toString());
			// An encoding failure returns false before commit, so nothing is written for that
			// track.
			return false;
		}
		return editor.commit();
	}

	@Override
	public boolean delete(final Track t) {
		log.verbose("deleting track: " + t.id);
		final SharedPreferences.Editor editor = prefs.edit();

		// delete track from disk
		editor.remove(t.id.toString());
		return editor.commit();
	}
}
