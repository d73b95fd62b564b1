package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

final class BeatGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final PerformanceFragment owner;

    BeatGroupClickListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long groupId) {
        // true for a locked group, which opens the store instead of expanding
        return owner.handleBeatClick(groupPosition);
    }
}
