/*
 * Completion callback for an mp3 conversion started from the track list. It stores the converted
 * file on the track as MP3, hides the row's spinner and persists the track; only a successful
 * repository update reveals the share button and clears the fragment's converting flag.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ellaro.autofugue.util.ValueCallback;

import java.io.File;

import unnamed.AudioFormat;
import unnamed.Track;
import unnamed.TrackRepository;

final class Mp3ConversionCallback implements ValueCallback {
    Mp3ConversionCallback(TrackListingFragment fragment, Track track, ProgressBar progressBar, Button button) {
        outer = fragment;
        this.track = track;
        this.progressBar = progressBar;
        shareButton = button;
    }

    @Override
    public final void accept(Object obj) {
        // The value must be a File, or this cast throws.
        File file = (File)obj;
        TrackListingFragment.logger.debug("mp3 conversion complete");
        track.setFile(file, AudioFormat.MP3);
        progressBar.setVisibility(View.GONE);
        // On a failed update the spinner is already hidden, the share button stays hidden and
        // converting stays true.
        if(!TrackRepository.INSTANCE.updateTrack(track)) {
            TrackListingFragment.logger.error("failed to persist file name for track=" + track);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            outer.clearConverting();
        }
    }

    private final Button shareButton;
    private final ProgressBar progressBar;
    final TrackListingFragment outer;
    private final Track track;
}
