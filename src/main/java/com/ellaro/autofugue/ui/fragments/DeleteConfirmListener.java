/*
 * Positive-button handler of the deletion dialog: it logs, then calls deleteSelectedTrack, which
 * stops playback, deletes the controller's current track and reloads the list.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.DialogInterface;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    DeleteConfirmListener(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TrackListingFragment.logger.info("Track deleted");
        outer.deleteSelectedTrack();
    }

    final TrackListingFragment outer;
}
