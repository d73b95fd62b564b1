/*
 * Broadcast receiver bound to the performance fragment and a view; on any broadcast, with no check
 * of the intent, it repopulates the beat drawer and then the song drawer from that view.
 */
package com.ellaro.autofugue.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class PurchaseReceiver extends BroadcastReceiver {
    PurchaseReceiver(PerformanceFragment fragment, View view) {
        outer = fragment;
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PerformanceFragment.log.debug("purchase happened, reloading drawers");
        outer.populateBeatDrawer(view);
        outer.populateSongDrawer(view);
    }

    final PerformanceFragment outer;
    final View view;
}
