/*
 * Fetches a JSON array of tracks from the URL in the app's string resources, then for each track
 * downloads its artwork or falls back to a bundled drawable before building a SoundCloudTrack.
 * loadTracks runs the fetch on the AsyncTask thread pool. The result comes back through
 * onPostExecute, which fills the target list and tells the callback. One shared instance is
 * exposed through getInstance.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the gallery's tracks from the track list at R.string.soundcloud_tracks_url, in the JSON
 * shape of SoundCloud's public track API.
 */
public final class SoundCloudManager {
	static final Logger log = Logger.getLogger(SoundCloudManager.class);
	private static final SoundCloudManager instance = new SoundCloudManager();

	public static SoundCloudManager getInstance() {
		return instance;
	}

	/**
	 * Fetches the tracks off the UI thread, adds them to target and reports on the UI thread
	 * whether they could be loaded.
	 */
	public void loadTracks(final List target, final ValueCallback<Boolean> done) {
		// Resources are looked up on the calling thread and captured for the background task.
		final Resources resources = AutoFugueApplication.getAppResources();
		new AsyncTask<Object, Object, List<SoundCloudTrack>>() {
			@Override
			protected List<SoundCloudTrack> doInBackground(Object... params) {
				try {
					return fetch(resources);
				} catch (Exception e) {
					log.warn("Could not load the SoundCloud tracks: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<SoundCloudTrack> tracks) {
				// onPostExecute runs on the UI thread, so target is changed only there.
				if (tracks != null) {
					target.addAll(tracks);
				}
				done.accept(tracks != null);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static List<SoundCloudTrack> fetch(Resources resources) throws Exception {
		JSONArray list = new JSONArray(read(new URL(resources.getString(R.string.soundcloud_tracks_url)).openStream()));
		List<SoundCloudTrack> tracks = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject track = list.getJSONObject(i);
			// A missing or null artwork_url uses the bundled image; otherwise the artwork is
			// downloaded synchronously, one request per track.
			Drawable artwork = track.isNull("artwork_url")
					? resources.getDrawable(R.drawable.soundcloud_artwork)
					: Drawable.createFromStream(new URL(track.getString("artwork_url")).openStream(), "artwork");
			// title, duration, stream_url and permalink_url are required, because their getters
			// throw when the key is absent, while description may be missing.
			tracks.add(new SoundCloudTrack(track.getString("title"), track.optString("description"), track.getLong("duration"),
					artwork, track.getString("stream_url"), track.getString("permalink_url")));
		}
		return tracks;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The body is decoded only after all bytes are read, so a UTF-8 character split across two
		// 4096-byte reads stays intact.
		return out.toString("UTF-8");
	}
}
