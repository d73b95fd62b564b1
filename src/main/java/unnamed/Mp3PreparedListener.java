package unnamed;

import android.media.MediaPlayer;

final class Mp3PreparedListener implements MediaPlayer.OnPreparedListener {

    private final MediaPlayer.OnPreparedListener delegate;
    final Mp3Player player;

    Mp3PreparedListener(final Mp3Player player,
                        final MediaPlayer.OnPreparedListener delegate) {
        this.player = player;
        this.delegate = delegate;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // If init fails, for example after release, the delegate is never called and prepared
        // stays false.
        if (!player.init()) {
            Mp3Player.log.warn("failed to init async");
            return;
        }

        // create the updater runnable before running the callback
        player.createProgressUpdater();
        // Set before the delegate runs, so the delegate sees a ready player.
        player.prepared = true;
        delegate.onPrepared(mp);
    }
}
