/*
 * Reacts to tab changes in the main pager by stopping or pausing the page being left, then records
 * the new position in the activity's selectedTab. The next call compares against that stored
 * value, so selectedTab must start out as the page first shown.
 */
package com.ellaro.autofugue.ui.activities;

import android.support.v4.view.ViewPager;

import com.ellaro.autofugue.ads.AdManager;
import com.ellaro.autofugue.ui.fragments.PerformanceFragment;
import com.ellaro.autofugue.ui.fragments.SoundCloudGalleryFragment;
import com.ellaro.autofugue.ui.fragments.TrackListingFragment;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final TabbedMainActivity activity;

    TabPageChangeListener(TabbedMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        TabbedMainActivity.LOG.info("onPageSelected " + position);

        // selectedTab still holds the previous page here because it is updated last, so this
        // detects leaving tab 1.
        if (position != 1 && this.activity.selectedTab == 1) {
            TabbedMainActivity.LOG.info("calling stop");
            ((PerformanceFragment) activity.getPageFragment(1)).stopPlayback();
        }
        // Selecting tab 0 takes only this branch, so the pause checks for tabs 2 and 3 below run
        // only when the new tab is not 0.
        if (position == 0) AdManager.INSTANCE.maybeShowAd();
        else if (position != 2 && this.activity.selectedTab == 2) {
            TrackListingFragment tlf = (TrackListingFragment) activity.getPageFragment(2);
            // The null check skips the pause when no fragment is returned for that page.
            if (tlf != null) tlf.onPause();
        } else if (position != 3 && activity.selectedTab == 3) {
            SoundCloudGalleryFragment scgf = (SoundCloudGalleryFragment) activity.getPageFragment(3);
            if (scgf != null) scgf.onPause();
        }

        // Stored after the checks above so they can compare the old tab with the new one.
        activity.selectedTab = position;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
