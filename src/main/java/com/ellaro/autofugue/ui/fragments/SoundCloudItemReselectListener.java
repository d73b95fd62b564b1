/*
 * Click handler for an already selected gallery item: each further click toggles play and pause on
 * the gallery fragment's playback controller, after a debug log.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

final class SoundCloudItemReselectListener implements android.view.View.OnClickListener {
    SoundCloudItemReselectListener(SoundCloudGalleryFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        SoundCloudGalleryFragment.LOG.debug("Selected item clicked again");
        outer.playbackController.togglePlayback();
    }

    final SoundCloudGalleryFragment outer;
}
