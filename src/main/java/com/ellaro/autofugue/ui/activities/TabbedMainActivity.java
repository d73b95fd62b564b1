package com.ellaro.autofugue.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.ellaro.autofugue.R;
import com.ellaro.autofugue.engine.AudioService;
import com.ellaro.autofugue.engine.PlayerControls;
import com.ellaro.autofugue.ui.fragments.PerformanceFragment;
import com.ellaro.autofugue.ui.fragments.TrackListingFragment;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

/**
 * Main Activity with the record, perform, track list and gallery tabs.
 */
public class TabbedMainActivity extends Activity {

    MainPagerAdapter pagerAdapter;

    ViewPager pager;

    int selectedTab = -1;

    final int[] tabTitles = new int[4];


    static Logger LOG = LoggerFactory.getLogger(TabbedMainActivity.class);

    private void setPage(int pageToSet) {
        pager.setCurrentItem(pageToSet);
    }

    final Object getPageFragment(int position) {
        return pagerAdapter.instantiateItem(pager, position);
    }

    public final void showPerformPage() {
        setPage(1);
    }

    public final void showTrackListPage() {
        setPage(2);
        ((TrackListingFragment) getPageFragment(2)).refreshAndSelectFirst();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabbed);

        LOG.debug("TABBED MAIN onCreate()");

        pagerAdapter = new MainPagerAdapter(this, getFragmentManager());
        tabTitles[0] = R.string.tab_title_record;
        tabTitles[1] = R.string.tab_title_perform;
        tabTitles[2] = R.string.tab_title_track_list;
        tabTitles[3] = R.string.tab_title_gallery;
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        final SlidingTabLayout slidingTabStrip = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabStrip.setDistributeEvenly(true);
        // Set the ability to hook in custom view layouts for the tabs
        slidingTabStrip.setCustomTabView(R.layout.custom_tab_title, R.id.tabtext);
        slidingTabStrip.setViewPager(pager);
        slidingTabStrip.setOnPageChangeListener(new TabPageChangeListener(this));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        PlayerControls engine = ((PerformanceFragment) getPageFragment(1)).getAudioEngine();
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioService engine = (AudioService) ((PerformanceFragment) getPageFragment(1)).getAudioEngine();
        if (engine != null) {
            engine.releaseAudioResources();
        }
    }
}
