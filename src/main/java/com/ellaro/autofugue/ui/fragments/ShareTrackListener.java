/*
 * Shares the track bound to the fragment's playback controller: after the share analytics event it
 * builds a file share intent for the recorder's file of that track and starts it.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Intent;
import android.view.View;

import unnamed.Analytics;
import unnamed.Recorder;
import unnamed.ShareIntents;
import unnamed.Track;
import unnamed.TrackSource;

final class ShareTrackListener implements android.view.View.OnClickListener {
    ShareTrackListener(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        Analytics.INSTANCE.trackDetailsEvents.onShareClicked();
        TrackSource trackSource = outer.playbackController.getSource();
        // Any other source type, or no source, fails instanceof, so it is logged and nothing is
        // shared.
        if(!(trackSource instanceof Track)) {
            TrackListingFragment.logger.warn("Expected a Track from Sam but got a different type");
        } else {
            Track track = (Track)trackSource;
            Intent intent = ShareIntents.shareFile(Recorder.INSTANCE.fileFor(track));
            TrackListingFragment.logger.info("Starting Share activity");
            outer.startActivity(intent);
        }
    }

    final TrackListingFragment outer;
}
