/*
 * Creates gallery players: createPlayer wraps the SoundCloudTrack's stream URI in an Mp3Player and
 * starts asynchronous preparation, whose listener later hides this row's spinner, shows its share
 * button and plays. The spinner and button are looked up once, from the row view given at
 * construction.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ellaro.autofugue.R;
import com.ellaro.autofugue.util.CompletionCallback;
import com.ellaro.autofugue.util.ValueCallback;

import unnamed.Mp3Player;
import unnamed.Player;
import unnamed.PlayerFactory;
import unnamed.SoundCloudTrack;
import unnamed.TrackSource;

final class SoundCloudPlayerFactory implements PlayerFactory {
    SoundCloudPlayerFactory(View view) {
        progressBar = (ProgressBar)view.findViewById(R.id.soundcloud_item_progress);
        shareButton = (Button)view.findViewById(R.id.soundcloud_share_item);
    }

    @Override
    public final Player createPlayer(TrackSource trackSource, CompletionCallback completionCallback, ValueCallback valueCallback) {
        try {
            Mp3Player mp3Player = new Mp3Player(((SoundCloudTrack)trackSource).getStreamUri(), completionCallback, valueCallback);
            mp3Player.prepareAsync(new SoundCloudPreparedListener(this, mp3Player));
            return mp3Player;
        } catch (Exception e) {
            throw new RuntimeException("Unable to create Mp3Player for SoundCloudStream. Exception=" + e.toString());
        }
    }

    final Button shareButton;
    final ProgressBar progressBar;
}
