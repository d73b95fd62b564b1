/*
 * Plays a raw mono 16-bit PCM file by streaming it into an AudioTrack from a background task. init
 * opens the file, play builds a fresh track and task each time, and pause cancels the task. seek
 * and getSeekPercent move or read the shared file pointer that the task reads from, so the
 * position carries over from a pause to the next play.
 */
package unnamed;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;

import com.ellaro.autofugue.AudioBuffer;
import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PcmPlayer implements Player {

	static final TaggedLogger log = TaggedLogger.forClass(PcmPlayer.class);

	final File file;
	final long duration;
	final CompletionCallback callback;
	final ValueCallback<Integer> progressListener;

	long numSamples;
	RandomAccessFile pcmFile;
	AsyncTask playbackTask;

	public PcmPlayer(final File file,
					 final CompletionCallback callback,
                     final ValueCallback<Integer> progressListener) {
		log.debug("creating pcm player for file=" + file);

		this.file = file;
		this.callback = callback;
		this.progressListener = progressListener;

		this.duration = AudioBuffer.bytesToMillis(file.length());
	}

	/**
	 * Builds a 22050 Hz mono 16-bit streaming track with a buffer of twice AudioBuffer.bufferSize
	 * bytes; the task releases it when it ends, so a track is never reused.
	 */
	private AsyncTask createTask() {
		// set up pcm playback
		final AudioTrack audioTrack = new AudioTrack(
				AudioManager.STREAM_MUSIC, 22050,
				android.media.AudioFormat.CHANNEL_OUT_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT,
				AudioBuffer.bufferSize * 2,
				AudioTrack.MODE_STREAM);
		return new PcmPlaybackTask(this, audioTrack);
	}

	@Override
	public void seek(final int percent) {
		try {
			// Scales the byte length by percent, then drops an odd byte so reads stay on sample
			// boundaries: a length of 999 at 50 gives 499, aligned to 498.
			final long seek = (long) (pcmFile.length() * (percent / 100f));
			final long aligned = seek - (seek % 2);
			pcmFile.seek(aligned);
		} catch (IOException e) {
			log.debug("Exception seeking on pcm file", e);
		}
	}

	@Override
	public boolean init() {
		log.debug("file length=" + file.length() + " duration=" + duration);
		// try to construct PCM input stream
		try {
			pcmFile = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			log.debug("exception constructing pcm player", e);
			return false;
		}

		// mono, 16 bit samples
		numSamples = file.length() / 1 / 2;
		log.debug("numSamples=" + numSamples);

		return true;
	}

	@Override
	public boolean isPlaying() {
        return playbackTask != null && playbackTask.getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	public void play() {
		log.debug("play");
        playbackTask = createTask();
		playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@Override
	public void pause() {
		log.debug("pause");
		if (isPlaying()) {
			log.debug("cancelling");
			// The task checks isCancelled in its loop, then pauses and flushes the track, and
			// AsyncTask skips onPostExecute, so pausing never fires the completion callback.
			playbackTask.cancel(true);
		}
	}

	@Override
	public int getSeekPercent() {
		int seek = 0;
		try {
			seek = (int) (100f * pcmFile.getFilePointer() / pcmFile.length());
		} catch (IOException e) {
			log.debug("Exception seeking on pcm file", e);
		}
		log.debug("getSeek=" + seek);
		return seek;
	}

	@Override
	public void release() {
		// Cancels any running task before closing the file it reads from.
		pause();
		try {
			if (pcmFile != null) {
				pcmFile.close();
			}
		} catch (IOException e) {
			log.debug("Exception closing pcm file", e);
		}
    }
}
