/*
 * Shares the current gallery item's permalink URL as a text intent, after logging the share
 * analytics event.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.Intent;
import android.view.View;

import unnamed.Analytics;
import unnamed.ShareIntents;
import unnamed.SoundCloudTrack;

final class SoundCloudShareListener implements android.view.View.OnClickListener {
    SoundCloudShareListener(SoundCloudGalleryFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        Analytics.INSTANCE.trackDetailsEvents.onShareClicked();
        // Unlike the track list's share, there is no type check; the controller's source must be a
        // SoundCloudTrack or the cast throws.
        Intent intent = ShareIntents.shareText(outer.getActivity(), ((SoundCloudTrack)outer.playbackController.getSource()).getPermalinkUrl());
        SoundCloudGalleryFragment.LOG.info("Starting Share activity");
        outer.startActivity(intent);
    }

    final SoundCloudGalleryFragment outer;
}
