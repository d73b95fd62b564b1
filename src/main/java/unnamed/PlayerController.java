package unnamed;

import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;
import com.ellaro.autofugue.util.ValueCallback;

/**
 * Player controller that handles file swapping between polymorphic
 * Player classes.
 * </br>
 * </br>
 * Allows Player objects to remain unaware of EncodingFormat.
 *
 */
public class PlayerController {

    static final Logger log = LoggerFactory.getLogger(PlayerController.class);

	// media
	private final TrackSource track;

	// player creation factory
	private final PlayerFactory playerFactory;
    private final CompletionCallback callback;
    private final ValueCallback<Integer> progressListener;

    // player
	private Player player;
	/**
	 * Controller for the track that lets the factory choose the appropriate player.
	 *
	 */
	public PlayerController(final TrackSource track,
							final PlayerFactory playerFactory,
							final CompletionCallback callback,
                            final ValueCallback<Integer> progressListener) {
		this.track = track;
		this.playerFactory = playerFactory;
		this.callback = callback;
		this.progressListener = progressListener;

        // Registered before any player exists, so later file changes route through this
        // controller.
        this.track.setFileChangedListener(new ControllerFileListener(this));

		// SoundCloud tracks get their player directly, without init. This factory must therefore
		// handle streams, which DefaultPlayerFactory rejects.
		if (track instanceof SoundCloudTrack) {
			player = this.playerFactory.createPlayer(track, callback, progressListener);
		} else {
			swapPlayer();
        }
	}

	// audio is paused - swap file from deletion if needed
	final void swapFileIfNeeded() {
        log.verbose("swapFileIfNeeded");

		// we will not swap or remove soundcloud tracks
		if (track.getEncodingFormat() == AudioFormat.SOUNDCLOUD_STREAM) {
			return;
        }

		// a file may be queued for deletion
		final String fileToDelete = track.takeFileToDelete();
		if (fileToDelete == null) {
			log.debug("fileToDelete is null");
			return;
		}

        log.verbose("track has file to delete");

		if (!swapPlayer()) {
			log.debug("selecting a new track failed, not deleting file");
			return;
		}

		if (!Recorder.INSTANCE.deleteFile(fileToDelete)) {
            log.error("failed to delete file");
        }
	}

	private boolean swapPlayer() {

		// The new player must initialize before the old one is released; on failure the old player
		// stays in use.
		final Player newPlayer = playerFactory.createPlayer(track, callback, progressListener);

		if (!newPlayer.init()) {
            log.warn("failed to initialize new player");
			return false;
        }
		if (player != null) {
            log.verbose("updating seek bar of new player");
			// Carries the old position over so playback resumes at the same point in the new file.
			newPlayer.seek(player.getSeekPercent());
			player.release();
		}
		player = newPlayer;
		return true;
	}

	// player stays null while no player for the track has initialized, as for a missing file.
	public void seek(final int percent) {
		if (player != null) player.seek(percent);
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void play() {
		if (player != null) player.play();
	}

	public void pause() {
        if (player != null) player.pause();
		// Swaps are deferred while playing, so a pause is the point at which a queued file change
		// is applied.
		swapFileIfNeeded();
	}

    public void release() {
        if (player != null) player.release();
    }
}
