/*
 * Supplies the four tab pages of the main pager. Positions 0 to 3 map to newly built inspiration,
 * performance, track listing and SoundCloud gallery fragments. Page titles come from string
 * resource ids in the owning activity's tabTitles array. The base FragmentPagerAdapter calls
 * getItem only when it holds no fragment for a position, so each page is built when first needed
 * and reused afterwards.
 */
package com.ellaro.autofugue.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import com.ellaro.autofugue.ui.fragments.InspirationFragment;
import com.ellaro.autofugue.ui.fragments.PerformanceFragment;
import com.ellaro.autofugue.ui.fragments.SoundCloudGalleryFragment;
import com.ellaro.autofugue.ui.fragments.TrackListingFragment;

public final class MainPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    final TabbedMainActivity activity;

    public MainPagerAdapter(TabbedMainActivity activity, FragmentManager frags) {
        super(frags);
        this.activity = activity;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Defers entirely to the base class, which returns an existing fragment for this position
        // if the fragment manager has one and only otherwise calls getItem.
        return super.instantiateItem(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        TabbedMainActivity.LOG.info("Destroy item " + position);
    }

    @Override
    public final Fragment getItem(int pos) {
        TabbedMainActivity.LOG.info("getItem GETTING FRAGMENT " + pos);
        switch (pos) {
        case 0:
            return new InspirationFragment();
        case 1:
            return new PerformanceFragment();
        case 2:
            return new TrackListingFragment();
        case 3:
            return new SoundCloudGalleryFragment();
        default:
            // The pager never asks for a position at or beyond getCount, so this case is reached
            // only if the count and these cases disagree.
            throw new RuntimeException("Unknown fragment position " + pos);
        }
    }

    @Override
    public final int getCount() {
        // Must match the cases in getItem, and getPageTitle indexes activity.tabTitles by
        // position, so that array needs at least this many entries.
        return 4;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return activity.getResources().getString(activity.tabTitles[position]);
    }

}
