package unnamed;

import android.media.AudioTrack;
import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;

/**
 * Streams 16-bit samples from the player's file into the AudioTrack and publishes percent
 * progress.
 */
final class PcmPlaybackTask extends AsyncTask {

    final PcmPlayer player;
    private final AudioTrack audioTrack;

    PcmPlaybackTask(final PcmPlayer player, final AudioTrack audioTrack) {
        super();
        this.player = player;
        this.audioTrack = audioTrack;
    }

    /**
     * @return true if playback was cancelled, false if it ran to the end,
     *         null if there is no file to play
     */
    private Boolean playPcm() {
        if (player.pcmFile == null) {
            PcmPlayer.log.error("cannot start playback, inStream is null");
            return null;
        }
        // Stays true unless the finally block sees a natural end.
        boolean cancelled = true;
        // Each pass writes up to 512 samples, which is 1024 bytes.
        final short[] buffer = new short[512];
        try {
            final long length = player.pcmFile.length();
            PcmPlayer.log.debug(
                    "fileSize=" + length);
            audioTrack.play();

            while (player.pcmFile.getFilePointer() < length
                            && !isCancelled()) {
                final int nextRead = Math.min(buffer.length,
                        (int) (length - player.pcmFile.getFilePointer()) / 2);
                for (int i = 0; i < nextRead; i++) {
                    buffer[i] = player.pcmFile.readShort();
                }
                audioTrack.write(buffer, 0, nextRead);
                publishProgress(new Integer[]{
                        (int) (100f * player.pcmFile.getFilePointer()
                            / length)});
            }
        } catch (final EOFException e) {
            // Running out of data is handled like reaching the end.
            PcmPlayer.log.debug("end of file reached");
        } catch (final IOException e) {
            // A message containing ENOENT means the file was removed during playback; this is
            // logged as a normal finish.
            if (e.getMessage().contains("ENOENT")) {
                PcmPlayer.log.debug("pcm playback finished on deleted file");
            } else {
                PcmPlayer.log.debug("Exception during pcm playback", e);
            }
        } finally {
            // On cancel, pause and flush discard queued audio at once. Otherwise the file is
            // rewound so the next play starts from the beginning. Either way the track is
            // released, since each play builds a new one.
            if (isCancelled()) {
                PcmPlayer.log.debug("cancelled, immediate stop");
                audioTrack.pause();
                audioTrack.flush();
            } else {
                PcmPlayer.log.debug("automatically reached end of file, delayed stop");
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                try {
                    player.pcmFile.seek(0L);
                } catch (final IOException e) {
                    PcmPlayer.log.debug("exception resetting inStream", e);
                }
                cancelled = false;
            }
            audioTrack.release();
        }
        return cancelled;
    }

    // executes in background, no UI thread
    @Override
    protected Object doInBackground(final Object... params) {
        return playPcm();
    }

    // executes on UI thread
    @Override
    protected void onPostExecute(final Object result) {
        // only notify completion when playback reached the end
        if ((Boolean) result) {
            return;
        }
        player.callback.onCompleted();
    }

    @Override
    protected void onProgressUpdate(final Object... values) {
        // publishProgress was given an Integer array, which arrives here as the varargs array
        // itself.
        final Integer progress = ((Integer []) values)[0];
        player.progressListener.accept(progress);
    }
}
