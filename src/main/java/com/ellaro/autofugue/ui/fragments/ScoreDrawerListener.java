/*
 * On drawer close, resets the song drawer to expand only its selected group, then removes itself,
 * so it must be set again for later closes.
 */
package com.ellaro.autofugue.ui.fragments;

final class ScoreDrawerListener extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
    final PerformanceFragment owner;

    ScoreDrawerListener(PerformanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDrawerClosed(android.view.View drawerView) {
        owner.songDrawer.updateExpansion();
        owner.drawerLayout.setDrawerListener(null);
    }
}
