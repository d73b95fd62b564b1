/*
 * Adapts MediaPlayer's completion event to the app's CompletionCallback, calling it once per
 * completion; the stored player is not used when forwarding.
 */
package unnamed;

import android.media.MediaPlayer;

import com.ellaro.autofugue.util.CompletionCallback;

final class Mp3CompletionListener implements MediaPlayer.OnCompletionListener {

    private final CompletionCallback callback;
    final Mp3Player player;

    Mp3CompletionListener(final Mp3Player player, final CompletionCallback callback) {
        this.player = player;
        this.callback = callback;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        callback.onCompleted();
    }
}
