package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.ellaro.autofugue.AutoFugueApplication;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;
import java.io.IOException;

/**
 * Plays through MediaPlayer. The prepared flag gates every call that depends on the MediaPlayer's
 * state.
 */
public class Mp3Player implements Player {

	static final TaggedLogger log = TaggedLogger.forClass(Mp3Player.class);

	/**
	 * Written by init and by the prepared listener. They are volatile so other threads see the
	 * writes.
	 */
	volatile boolean prepared = false;
	volatile boolean initCanceled = false;

	final MediaPlayer mediaPlayer;
	final ValueCallback<Integer> progressListener;

	Handler handler;
	Runnable progressUpdater;

	public Mp3Player(final File file,
			   		  final CompletionCallback callback,
                      final ValueCallback<Integer> progressListener) {
		log.debug("creating mp3 player for file=" + file);

		this.progressListener = progressListener;

		// MediaPlayer.create returns a player that is already prepared, so calling init alone is
		// enough here. It returns null for a missing or undecodable file; init then refuses.
		this.mediaPlayer = MediaPlayer.create(
				AutoFugueApplication.getAppContext(),
				Uri.fromFile(file));

		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(
					createCompletionListener(callback));
		}
	}

	/**
	 * Only sets the data source; prepareAsync must run before this player can play.
	 */
	public Mp3Player(final Uri webStreamUri,
			   		  final CompletionCallback callback,
                      final ValueCallback<Integer> progressListener) throws IOException {
		this.progressListener = progressListener;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(
		        createCompletionListener(callback));

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaPlayer.setDataSource(AutoFugueApplication.getAppContext(), webStreamUri);
	}

	public Mp3Player(final CompletionCallback callback,
                     final ValueCallback<Integer> progressListener) {
		this.progressListener = progressListener;

		// Plays the bundled demo resource, already prepared by create.
		mediaPlayer = MediaPlayer.create(
				AutoFugueApplication.getAppContext(),
				R.raw.meta_demo);

		mediaPlayer.setOnCompletionListener(
		        createCompletionListener(callback));
	}

    private MediaPlayer.OnCompletionListener createCompletionListener(
            final CompletionCallback callback) {
	    return new Mp3CompletionListener(this, callback);
	}

	@Override
	public void seek(final int percent) {
        if (!prepared) {
            return;
        }

        // The value is in milliseconds, despite its name. For example, a duration of 200000 ms at
        // 25 gives 50000 ms.
        int seekPercent = (int) (mediaPlayer.getDuration() * (percent / 100f));
        mediaPlayer.seekTo(seekPercent);
	}

	/**
	 * Prepares the mediaPlayer async, then calls init.
	 *
	 * @param listener callback to run when prepared
	 */
	public final void prepareAsync(final MediaPlayer.OnPreparedListener listener) {
		// The wrapper runs init and sets prepared before the caller's listener is called.
		mediaPlayer.setOnPreparedListener(new Mp3PreparedListener(this, listener));
		mediaPlayer.prepareAsync();
	}

	public void setDataSource(final Uri webAddress) {
		// Ignored until init has run. prepare is synchronous and blocks the calling thread; a
		// failure is logged and leaves the player unprepared until a later source prepares.
		if (handler != null) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(AutoFugueApplication
						.getAppContext(), webAddress);
				mediaPlayer.prepare();
				prepared = true;
			} catch (Exception e) {
				prepared = false;
				log.debug("exception setting data source. webAddress="
                        + webAddress.toString(), e);
			}
		}
	}

    /**
     * Only initializes, does not play.
     * @return true if prepared successfully, false otherwise
     */
	@Override
	public boolean init() {
		log.debug("init");
		// After release sets initCanceled, init refuses, so a late async prepare cannot
		// reactivate a released player.
		if (mediaPlayer == null || initCanceled) {
            log.debug("mPlayer is null=" + (mediaPlayer == null)
                            + " initAsyncCanceled=" + initCanceled);
            return (prepared = false);
        }

		// init handler for seekbar

		handler = new Handler();

		// The Handler binds to the calling thread's Looper, so init must run on a thread that has
		// one. prepared is set first: the updater is only created for a prepared player.
		prepared = true;
		createProgressUpdater();

		return prepared;
	}

	@Override
	public boolean isPlaying() {
		if (!prepared) {
			return false;
		}
		try {
			// MediaPlayer throws IllegalStateException in some states, such as after release; this
			// is treated as not playing.
			return mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}

	}

	@Override
	public void play() {
		log.debug("play");
		// Does nothing until the player is prepared.
		if (!prepared) {
			return;
		}
		
        // start playback
		mediaPlayer.start();

		// start seekbar progress
		handler.post(progressUpdater);
	}

	@Override
	public int getSeekPercent() {
		// For example, position 30000 ms of 120000 ms gives 25. Returns 0 before the player is
		// prepared.
		if (!prepared) {
			return 0;
		}
		// find percent seek
		int seekPercent = (int)
                (100.0f * ((float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration()));
		log.debug("getSeek=" + seekPercent);
		return seekPercent;
	}

	@Override
	public void pause() {
		// Failures are logged, not rethrown, so callers can always go on to swap files after a
		// pause.
		if (prepared && isPlaying()) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
			    log.warnWithThrowable("Exception pausing player", e);
            }
		}
	}

	@Override
	public void release() {
        log.debug("Mp3Player release()");
		// Set first so a pending async prepare is rejected by init. handler is null if init never
		// ran, and then there is no progress updater to remove.
		initCanceled = true;

		try {
			if (handler != null) {
				handler.removeCallbacks(progressUpdater);
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		} catch (Exception e) {
			log.warn("Exception releasing MediaPlayer. " + e.toString());
		}
	}

    /**
     * The updater reads the duration once when it is created, so it is only created once the
     * player is prepared.
     */
    public void createProgressUpdater() {
		if (prepared) {
			progressUpdater = new ProgressUpdater(this);
		}
	}
}
