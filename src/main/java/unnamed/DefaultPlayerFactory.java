/*
 * Picks a concrete Player from the track's encoding format. PCM and MP3 get file-backed players
 * whose file comes from the recorder. Stream tracks are refused here, so they must be built
 * elsewhere.
 */
package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.ValueCallback;

public final class DefaultPlayerFactory implements PlayerFactory {

	@Override
	public Player createPlayer(final TrackSource track,
                               final CompletionCallback callback,
                               final ValueCallback progressListener) {
		final Player p;
		switch(track.getEncodingFormat()) {
			case PCM:
			    // The cast requires a Track; any other TrackSource throws ClassCastException
			    // before a player is built.
			    p = new PcmPlayer(
                        Recorder.INSTANCE.fileFor((Track) track),
                        callback,
                        progressListener);
			    break;
			case MP3:
			    p = new Mp3Player(
                        Recorder.INSTANCE.fileFor((Track) track),
                        callback,
                        progressListener);
			    break;
			case SOUNDCLOUD_STREAM:
				throw new RuntimeException(
                        "Initialize players for SoundCloud streams without SoundCloudStreamPlayerMaker");
			default:
			    throw new RuntimeException(
                        "Unknown EncodingFormat=" + track.getEncodingFormat());
		}
		return p;
	}
}
