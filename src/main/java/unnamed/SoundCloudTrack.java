/*
 * Holds the metadata and artwork of a streamed track and answers the TrackSource calls with fixed
 * values: SOUNDCLOUD_STREAM as the format, null as the file to delete, and no listener
 * registration.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ellaro.autofugue.util.CompletionCallback;

/**
 * A track of the SoundCloud gallery: streamed, never converted, swapped or deleted.
 */
public class SoundCloudTrack implements TrackSource {
	public final String title;
	public final String description;
	/** In milliseconds. */
	public final long duration;
	private final Drawable artwork;
	private final String streamUrl;
	private final String permalinkUrl;

	public SoundCloudTrack(String title, String description, long duration, Drawable artwork,
						   String streamUrl, String permalinkUrl) {
		this.title = title;
		this.description = description;
		this.duration = duration;
		this.artwork = artwork;
		this.streamUrl = streamUrl;
		this.permalinkUrl = permalinkUrl;
	}

	public Drawable getArtwork() {
		return artwork;
	}

	public Uri getStreamUri() {
		// The URI is parsed again from the stored string on each call.
		return Uri.parse(streamUrl);
	}

	public String getPermalinkUrl() {
		return permalinkUrl;
	}

	@Override
	public String takeFileToDelete() {
		// Always null, since the track keeps no file name.
		return null;
	}

	@Override
	public void setFileChangedListener(CompletionCallback listener) {
	}

	@Override
	public AudioFormat getEncodingFormat() {
		return AudioFormat.SOUNDCLOUD_STREAM;
	}
}
