/*
 * Negative-button handler of the deletion dialog from createDeleteDialog; it only records a
 * cancellation analytics event and leaves the track and the list untouched.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.DialogInterface;

import unnamed.Analytics;

final class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
    DeleteCancelListener(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Analytics.INSTANCE.trackDetailsEvents.onTrackDeletionCancelled();
    }

    final TrackListingFragment outer;
}
