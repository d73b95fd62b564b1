/*
 * Responds to a row's delete button by having the track listing fragment build its confirmation
 * dialog and showing it; nothing is deleted here.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

final class DeleteButtonListener implements android.view.View.OnClickListener {
    DeleteButtonListener(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        outer.createDeleteDialog().show();
    }

    final TrackListingFragment outer;
}
