/*
 * Turns a song click in the song drawer into a score selection by mapping list positions to group
 * and song identifiers through that drawer's model.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

final class ScoreChildClickListener implements ExpandableListView.OnChildClickListener {
    final PerformanceFragment owner;

    ScoreChildClickListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        owner.onScoreSelected(owner.songDrawer.model.getGroup(groupPosition), owner.songDrawer.model.getChild(groupPosition, childPosition));
        // Returning false leaves the click unconsumed.
        return false;
    }
}
