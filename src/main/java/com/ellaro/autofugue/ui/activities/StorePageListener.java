package com.ellaro.autofugue.ui.activities;

import android.support.v4.view.ViewPager;

final class StorePageListener extends ViewPager.SimpleOnPageChangeListener {

    final StoreActivity activity;

    StorePageListener(StoreActivity storeactivity) {
        super();
        activity = storeactivity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.pausePlayback();
        activity.showSelectedItem();
    }
}
