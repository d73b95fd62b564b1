/*
 * Runs once the Mp3Player finishes asynchronous preparation: it swaps the factory's row spinner
 * for the share button, then starts playback on the Mp3Player it was built with rather than the
 * MediaPlayer passed in.
 */
package com.ellaro.autofugue.ui.fragments;

import android.media.MediaPlayer;
import android.view.View;

import unnamed.Mp3Player;

final class SoundCloudPreparedListener implements MediaPlayer.OnPreparedListener {
    SoundCloudPreparedListener(SoundCloudPlayerFactory factory, Mp3Player mp3Player) {
        outer = factory;
        player = mp3Player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        SoundCloudGalleryFragment.LOG.debug("Mp3Player onPrepared()");
        outer.progressBar.setVisibility(View.GONE);
        outer.shareButton.setVisibility(View.VISIBLE);
        player.play();
    }

    final SoundCloudPlayerFactory outer;
    private final Mp3Player player;
}
