/*
 * Opens the performance fragment's songDrawer in its drawerLayout on click; both are read from the
 * fragment at click time, so they must be set first.
 */
package com.ellaro.autofugue.ui.fragments;

import android.view.View;

import com.ellaro.autofugue.util.ClickFunc;

final class OpenScoreDrawerListener implements ClickFunc {
    OpenScoreDrawerListener(PerformanceFragment fragment) {
        outer = fragment;
    }

    @Override
    public final void onClick(View view) {
        outer.drawerLayout.openDrawer(outer.songDrawer);
    }

    final PerformanceFragment outer;
}
