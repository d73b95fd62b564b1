/*
 * Turns a tap on a beat row in the beat drawer into a beat selection on the owning fragment.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

final class BeatChildClickListener implements ExpandableListView.OnChildClickListener {
    final PerformanceFragment owner;

    BeatChildClickListener(final PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        owner.onBeatSelected(owner.beatDrawer.model.getGroup(groupPosition), owner.beatDrawer.model.getChild(groupPosition, childPosition), true);
        // False reports the click as unhandled to the list.
        return false;
    }
}
