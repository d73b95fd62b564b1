package com.ellaro.autofugue.ui.activities;

import android.support.v4.view.ViewPager;

final class StorePageListener extends ViewPager.SimpleOnPageChangeListener {

    final StoreActivity activity;

    StorePageListener(StoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.pausePlayback();
        activity.showSelectedItem();
    }
}
