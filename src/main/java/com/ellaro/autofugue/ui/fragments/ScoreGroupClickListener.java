package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Forwards group header clicks to PerformanceFragment.handleScoreClick, whose result decides
 * whether the list still performs its own expand or collapse.
 */
final class ScoreGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final PerformanceFragment owner;

    ScoreGroupClickListener(PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long groupId) {
        return owner.handleScoreClick(groupPosition);
    }
}
