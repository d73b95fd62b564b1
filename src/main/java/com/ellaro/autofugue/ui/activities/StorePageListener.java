package com.ellaro.autofugue.ui.activities;

import android.support.v4.view.bs;

final class StorePageListener extends bs {

    final StoreActivity activity;

    StorePageListener(StoreActivity storeactivity) {
        super();
        activity = storeactivity;
    }

    @Override
    public final void a(int position) {
        activity.pausePlayback();
        activity.showSelectedItem();
    }
}
