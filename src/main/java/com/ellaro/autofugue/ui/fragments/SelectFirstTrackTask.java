/*
 * Posted 500 ms later by refreshAndSelectFirst; it selects the top track by simulating a click on
 * row 0, which runs onListItemClick for it.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.ListView;

final class SelectFirstTrackTask implements Runnable {
    SelectFirstTrackTask(TrackListingFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void run() {
        if(!outer.isVisible())
            TrackListingFragment.logger.warn("Not visible");
        else {
            ListView listView = outer.getListView();
            View firstView = listView.getChildAt(0);
            // An empty list, or rows not yet laid out, leave no child at 0, so the task returns
            // without selecting.
            if(firstView == null) {
                TrackListingFragment.logger.warn("Null first view, returning");
                return;
            }
            listView.performItemClick(firstView, 0, listView.getItemIdAtPosition(0));
        }
    }

    final TrackListingFragment outer;
}
