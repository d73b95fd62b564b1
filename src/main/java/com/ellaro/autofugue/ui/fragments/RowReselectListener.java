/*
 * Installed on the selected track row by onListItemClick; each further click on that row toggles
 * play and pause of the fragment's playback controller.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

final class RowReselectListener implements android.view.View.OnClickListener {
    RowReselectListener(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        TrackListingFragment.logger.debug("Selected item clicked again");
        outer.playbackController.togglePlayback();
    }

    final TrackListingFragment outer;
}
