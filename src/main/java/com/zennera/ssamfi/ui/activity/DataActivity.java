package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.data.fragment.BaseFragment;
import com.zennera.ssamfi.data.fragment.DataInfoFragment;
import com.zennera.ssamfi.data.fragment.DataTimelineFragment;
import com.zennera.ssamfi.data.fragment.DataUsageFragment;
import com.zennera.wifi.R;

public class DataActivity extends BaseActivity {
    private int selectedTab = 0;
    private Object stateLock = new Object();

    // Starts a freshly instantiated page only if it belongs to the selected tab.
    private void runIfSelected(int tab, BaseFragment fragment) {
        // The lock keeps a page being created from racing a tab switch over which page is running.
        synchronized (stateLock) {
            if (selectedTab == tab) {
                try {
                    fragment.setRunState(BaseFragment.RunState.Running);
                } catch (Exception e) {}
            }
        }
    }

    private void selectTab(int tab) {
        synchronized (stateLock) {
            // Reselecting the current tab does nothing. That includes the call from onCreate when
            // the pager starts at page 0, which matches the initial selectedTab.
            if (selectedTab == tab) {
                return;
            }
            // The old page goes idle before the new one runs, and selectedTab changes only
            // afterwards, so getFragment(selectedTab) still points at the old page here.
            try {
                pagerAdapter.getFragment(selectedTab).setRunState(BaseFragment.RunState.Idle);
            } catch (Exception e) {}
            // A page not created yet gives null and is skipped. runIfSelected starts it once
            // instantiateItem delivers it.
            try {
                pagerAdapter.getFragment(tab).setRunState(BaseFragment.RunState.Running);
            } catch (Exception e) {}

            selectedTab = tab;

            switch (tab) {
                case 0:
                    sendAnalyticsEvent(R.string.ga_v2_data_diary, R.string.ga_v2_data_diary_action,
                            R.string.ga_v2_data_diary_action_info);
                    break;
                case 1:
                    sendAnalyticsEvent(R.string.ga_v2_data_diary, R.string.ga_v2_data_diary_action,
                            R.string.ga_v2_data_diary_action_timeline);
                    break;
                case 2:
                    sendAnalyticsEvent(R.string.ga_v2_data_diary, R.string.ga_v2_data_diary_action,
                            R.string.ga_v2_data_diary_action_dashboard);
                    break;
            }
        }
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private DataPagerAdapter pagerAdapter;

    public class DataPagerAdapter extends FragmentPagerAdapter {
        protected SparseArray<BaseFragment> fragments = new SparseArray<>();
        protected Context context;

        public DataPagerAdapter(Context c, FragmentManager fm) {
            // With this behavior only the current page reaches the resumed state. Run states are
            // managed separately through setRunState.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            context = c;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This forgets the page at this position, so getFragment returns null for it until
            // instantiateItem records it again.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Positions run 0 to 2. getItem, getPageTitle and the analytics switch all assume this
            // range.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.data_info_title);
                case 1:
                    return context.getString(R.string.data_timeline_title);
                case 2:
                    return context.getString(R.string.data_dashboard_title);
            }

            // Unreachable while getCount is 3.
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base call may hand back an existing fragment instead of calling getItem. Either
            // way it is recorded and started if its tab is selected.
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);

            runIfSelected(position, fragment);

            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new DataInfoFragment();
                    break;
                case 1:
                    fragment = new DataTimelineFragment();
                    break;
                case 2:
                    fragment = new DataUsageFragment();
                    break;
            }
            // Null for any position outside 0 to 2.
            return fragment;
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void setToolbarTitle() {
        super.setToolbarTitle();
        getSupportActionBar().setTitle(R.string.data_title);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isInterstitialReady()) {
            finishAdIfNeeded();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.data_pager);
        tabLayout = (TabLayout) findViewById(R.id.data_tabs);

        pagerAdapter = new DataPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Tab clicks move the pager through the base listener, then update the run states.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                selectTab(tab.getPosition());
            }
        });
        // Keeps the tab strip in step when pages are swiped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        selectTab(viewPager.getCurrentItem());

        // Each ad step has its own try, so missing config in one does not skip the others.
        try {
            final SsamfiApplication app = (SsamfiApplication) getApplication();
            startInterstitial(app.getConnectionState().getScreenConfigs().getDataScreen());
        } catch (Exception e) {

        }

        try {
            final SsamfiApplication app = (SsamfiApplication) getApplication();
            RemoteConfig.ScreenConfigs screenConfigs = app.getConnectionState().getScreenConfigs();
            if (screenConfigs.getDataScreen().isInterstitialEnabled()) {
                loadInterstitialAd(screenConfigs.getDataScreen().getInterstitial());
            }
        } catch (Exception e) {
        }

        try {
            SsamfiApplication app = (SsamfiApplication) getApplication();
            final ViewGroup banner = (ViewGroup) findViewById(R.id.banner_ad_container);
            scheduleAdView(app.getAdSettings().getBannerAd(), banner, null);
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.data_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The visible page goes idle before the activity pauses.
        synchronized (stateLock) {
            try {
                pagerAdapter.getFragment(selectedTab).setRunState(BaseFragment.RunState.Idle);
            } catch (Exception e) {}
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The selected page runs again before the base resume. If it was destroyed meanwhile, the
        // null is swallowed.
        synchronized (stateLock) {
            try {
                pagerAdapter.getFragment(selectedTab).setRunState(BaseFragment.RunState.Running);
            } catch (Exception e) {}
        }

        super.onResume();
    }

}
