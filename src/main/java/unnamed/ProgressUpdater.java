/*
 * Reports the playback percent to the listener and reposts itself every 50 ms while playing. The
 * duration is read once, so a position of 50000 in a 200000 ms track reports 25.
 */
package unnamed;

final class ProgressUpdater implements Runnable {

    final float duration;
    final Mp3Player player;

    ProgressUpdater(final Mp3Player player) {
        this.player = player;
        this.duration = player.mediaPlayer.getDuration();
    }

    @Override
    public void run() {
        if (!player.isPlaying()) {
            return;
        }

        // find percent seek
        final int now = (int)
                (100.0f * (player.mediaPlayer.getCurrentPosition() / duration));
        player.progressListener.accept(now);
        player.handler.postDelayed(this, 50);
    }
}
