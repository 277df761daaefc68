/*
 * Main screen with a navigation drawer, a three-page tab pager and a reward icon in the action
 * bar. The pager adapter caches the fragments it has instantiated, keyed by position. The activity
 * forwards resume, pause, dialog, network-error, SDK-ready and location-permission events to the
 * fragment at currentTab, under lock, and ignores failures such as a missing cached fragment. 100
 * ms after onCreate, the launching intent's action picks the starting tab and a follow-up screen,
 * then is reset to the main action. While resumed, a repeating timer reloads the daily usage
 * record every five seconds and switches the reward icon when points appear or run out.
 */
package com.zennera.ssamfi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.dialog.BaseDialog;
import com.zennera.ssamfi.dialog.ExtendDialog;
import com.zennera.ssamfi.data.fragment.BaseFragment;
import com.zennera.ssamfi.data.fragment.EventFragment;
import com.zennera.ssamfi.data.fragment.PointFragment;
import com.zennera.ssamfi.data.fragment.WifiListFragment;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.config.UsageSnapshot;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

public class MainActivity4 extends BaseActivity implements
    NavigationView.OnNavigationItemSelectedListener {
  private DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;

  private ViewPager viewPager;
  private MainPagerAdapter pagerAdapter;
  private TabLayout tabLayout;
  // Reward icon in action bar.
  private MenuItem rewardMenuItem;

  /**
   * Index of the tab whose fragment receives forwarded events; -1 until applyLaunchAction or a tab
   * selection sets it.
   */
  private int currentTab = -1;
  /**
   * Guards currentTab and the fragment lookups that depend on it; the delayed result handlers hold
   * it only while posting, not while their bodies run.
   */
  private final Object lock = new Object();

  /**
   * True when calcPoints on the latest daily record gave more than zero; selects the reward icon
   * in onCreateOptionsMenu.
   */
  private boolean rewardAvailable = false;

  /**
   * Latest daily usage record, written on a background thread in fetchRewardState and read on the
   * UI thread in updateRewardState.
   */
  private UsageSnapshot rewardInfo;

  private static long refreshIntervalMs = 5 * 1000;
  /**
   * Counts down 5 s with 1 s ticks that do nothing; onFinish fetches reward state and restarts the
   * timer, so polling repeats until onPause cancels it.
   */
  private CountDownTimer refreshTimer =
      new CountDownTimer(refreshIntervalMs, 1000) {
        @Override
        public void onTick(long remain) {
        }

        @Override
        public void onFinish() {
          fetchRewardState();
          this.start();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyAppInt(R.string.ga_v3_main);

    drawerLayout = findViewById(R.id.main_drawer_layout);
    drawerToggle = new ActionBarDrawerToggle(this,
        drawerLayout,
        R.string.drawer_open,
        R.string.drawer_close);
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();

    NavigationView view = findViewById(R.id.main_navi_view01);
    view.setNavigationItemSelectedListener(this);

    View header = view.getHeaderView(0);
    View headerClose = header.findViewById(R.id.main_navi_header_close);
    headerClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        drawerLayout.closeDrawer(GravityCompat.START);
      }
    });
    MenuItem changeItem = view.getMenu().findItem(R.id.main_navi_item_blog);
    MenuItem configItem = view.getMenu().findItem(R.id.main_navi_item_facebook);
    MenuItem refreshItem = view.getMenu().findItem(R.id.main_navi_item_cs);

    changeItem.setActionView(View.inflate(this, R.layout.main_menu_item, null));
    configItem.setActionView(View.inflate(this, R.layout.main_menu_item, null));
    refreshItem.setActionView(View.inflate(this, R.layout.main_menu_item, null));

    view.setItemIconTintList(null);

    // Failures here are ignored, as in the banner and interstitial steps below, so the screen
    // still opens.
    try {
      final SsamfiApplication app = (SsamfiApplication) getApplication();
      app.loadConfigs();
    } catch (Exception ignore) {
    }

    viewPager = findViewById(R.id.main_pager);
    tabLayout = findViewById(R.id.main_tabs);

    pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Wraps the standard tab listener so a tab tap both moves the pager and updates currentTab and
    // the fragment run states through selectTab.
    tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        selectTab(tab.getPosition());
      }
    });
    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    try {
      SsamfiApplication app = (SsamfiApplication) getApplication();
      View adContainer = findViewById(R.id.banner_ad_container);
      this.scheduleAdView(app.getTypeTenHandler().getMain2(), (ViewGroup)adContainer, null);
    } catch (Exception ignore) {
    }

    // Handles app action in deferred state.
    postDelayedTask(new Runnable() {
      @Override
      public void run() {
        applyLaunchAction();
      }
    }, 100);

    try {
      final SsamfiApplication app = (SsamfiApplication) getApplication();
      startInterstitial(app.getRemoteConfig().getScreenConfigs().getMainScreen());
    } catch (Exception ignore) {
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.main_activity4;
  }

  @Override
  protected boolean hasGoogleAnalytics() {
    return true;
  }

  @Override
  protected void setupToolbar() {
    super.setupToolbar();
    if (getSupportActionBar() != null)
      getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  @Override
  public void onBackPressed() {
    try {
      if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
        drawerLayout.closeDrawers();
        return;
      }
    } catch (Exception e) {
    }

    // When an interstitial is ready, back goes to finishAdIfNeeded instead of the default
    // handling; an open drawer is closed first and consumes the press.
    if (isInterstitialReady()) {
      this.finishAdIfNeeded();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onResume() {
    // Marks the current tab's fragment visible; with currentTab at -1 or no cached fragment the
    // lookup returns null and the resulting exception is ignored.
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.setVisibilityState(BaseFragment.VisibilityState.Visible);
      } catch (Exception ignore) {
      }
    }
    // Fetches once right away so the icon is current without waiting five seconds for the first
    // timer finish.
    this.fetchRewardState();
    refreshTimer.start();
    super.onResume();
  }

  @Override
  protected void onPause() {
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.setVisibilityState(BaseFragment.VisibilityState.Invisible);
      } catch (Exception ignore) {
      }
    }
    // Stops the polling loop while the screen is not in front; onResume starts it again.
    refreshTimer.cancel();
    super.onPause();
  }

  @Override
  protected void dismissDialog() {
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.onStateRefresh();
      } catch (Exception ignore) {
      }
    }
  }

  @Override
  protected void showNetworkError(ApiException ex) {
    this.dismissLoadingDialog();
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.onServiceStatus(ex);
      } catch (Exception ignore) {
      }
    }
  }

  @Override
  protected void initSdks() {
    super.initSdks();
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.onRefresh();
      } catch (Exception ignore) {
      }
    }
  }

  @Override
  protected void broadcastLocationGranted(boolean result) {
    synchronized (this.lock) {
      try {
        BaseFragment fragment = pagerAdapter.getFragment(this.currentTab);
        fragment.onLocationPermissionChanged(result);
      } catch (Exception ignore) {
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main4_menu, menu);

    try {
      this.rewardMenuItem = menu.findItem(R.id.menu_item_reward_wifi_usage);
      if (null != rewardMenuItem) {
        SsamfiApplication app = (SsamfiApplication) getApplication();
        // The icon is shown only when the handler status is true. Its variant follows
        // rewardAvailable, and updateRewardState calls invalidateOptionsMenu when that flag flips,
        // so this method runs again.
        boolean result = app.getTypeEightHandler().isStatus();
        rewardMenuItem.setVisible(result);
        if (this.rewardAvailable) {
          rewardMenuItem.setIcon(R.drawable.reward_icon18);
        } else {
          rewardMenuItem.setIcon(R.drawable.reward_icon17);
        }
      }
    } catch (Exception ignore) {
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The drawer toggle takes the home button to open or close the drawer, and nothing else is
    // handled for it.
    boolean activated = drawerToggle.onOptionsItemSelected(item);
    if (activated)
      return true;

    switch (item.getItemId()) {
      case R.id.menu_item_reward_wifi_usage: {
        // The reward screen opens after a 50 ms delay through postDelayedTask, not inside the menu
        // callback.
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            openRewardWifi();
          }
        }, 50);
      }
      break;
      case R.id.menu_item_test_dummy: {
        startActivity(new Intent(this, TestPopupAdActivity.class));
      }
      break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onNavigationItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.main_navi_item_blog: {
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            openBannerFromConfig();
          }
        }, 50);
      }
      break;
      case R.id.main_navi_item_facebook: {
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            openBannerFromConfig2();
          }
        }, 50);
      }
      break;
      case R.id.main_navi_item_cs: {
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            sendCsMail();
          }
        }, 50);
      }
      break;
      case R.id.main_navi_item_config: {
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            openConfig();
          }
        }, 50);
      }
      break;
      case R.id.main_navi_item_invitation_code: {
        showFriendRecommend();
      }
      break;
      case R.id.main_navi_item_data: {
        openDataActivity();
      }
      break;
      case R.id.main_navi_item_kakao_link: {
        postDelayedTask(new Runnable() {
          @Override
          public void run() {
            shareInvite();
          }
        }, 50);
      }
      break;
      case R.id.main_navi_item_shop: {
        openShop();
      }
      break;
    }

    // Every navigation choice closes the drawer; returning false keeps the item from being shown
    // as selected.
    drawerLayout.closeDrawer(GravityCompat.START);
    return false;
  }

  private void applyLaunchAction() {
    // An intent with no action is handled as the main action.
    String launchAction = null;
    if (this.getIntent().getAction() != null) {
      launchAction = this.getIntent().getAction();
    } else {
      launchAction = "com.zennera.ssamfi.push.action.SHOW_MAIN";
    }
    synchronized (this.lock) {
      // The data diary action keeps the default tab; the offerwall and reward-main actions start
      // on tab 1, the points page.
      if (launchAction.equals("com.zennera.ssamfi.push.action.SHOW_DATA_DIARY")) {
        // go to DataActivity
      } else if (launchAction.equals("com.zennera.ssamfi.push.action.SHOW_EXTRANAL_OFFERWALL") || launchAction.equals("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN")) {
        this.currentTab = 1;
      }
      try {
        // When a tab was chosen, the pager jumps there without animation and an idle fragment is
        // made visible. Otherwise tab 0 is made visible and selectTab(0) sets currentTab to 0 and
        // marks it running.
        if (this.currentTab != -1) {
          viewPager.setCurrentItem(this.currentTab, false);
          BaseFragment target = pagerAdapter.getFragment(this.currentTab);
          if (target.getVisibilityState() == BaseFragment.VisibilityState.Idle)
            target.setVisibilityState(BaseFragment.VisibilityState.Visible);
        } else {
          pagerAdapter.getFragment(0).setVisibilityState(BaseFragment.VisibilityState.Visible);
          selectTab(0);
        }
      } catch (Exception ignore) {
      }
    }
    // The follow-up screen is dispatched after the lock is released.
    dispatchAction(launchAction);
  }

  private void selectTab(int index) {
    synchronized (this.lock) {
      // Selecting the current tab again does nothing. Otherwise the previous fragment goes idle
      // and the new one runs; each lookup fails silently if that fragment is not cached, e.g. prev
      // is -1 on the first selection.
      if (this.currentTab == index)
        return;
      int prev = this.currentTab;
      this.currentTab = index;

      try {
        BaseFragment target = pagerAdapter.getFragment(prev);
        target.setRunState(BaseFragment.RunState.Idle);
      } catch (Exception ignore) {
      }
      try {
        BaseFragment target = pagerAdapter.getFragment(this.currentTab);
        target.setRunState(BaseFragment.RunState.Running);
      } catch (Exception ignore) {
      }
    }
  }

  private void handleLaunchExtras() {
    try {
      String message = "";
      final Intent intent = getIntent();
      final Bundle extras = intent.getExtras();
      if (null != extras) {
        message = extras.getString("EXTRA_REWARD_MESSAGE");
      }

      // A non-empty reward message extra shows the reward dialog. Otherwise the main notice
      // appears only when isFreeFiPopupToday returns false and the remote share-dialog config
      // enables it for main.
      if (null != message && message.isEmpty() == false) {
        showRewardDialog(message);
      } else {
        if (DeviceUtils.isFreeFiPopupToday(this) == false) {
          SsamfiApplication app = (SsamfiApplication) getApplication();
          if (app.getRemoteConfig().getShareDialog().isMainEnabled())
            showScreenNotice(getString(R.string.app_main), true);
        }
      }
    } catch (Exception ignore) {
    }
  }

  private void dispatchAction(String action) {
    // Each push action opens its own screen. Unknown actions fall into the main branch, which
    // preloads the main interstitial when its status is enabled and then handles the launch
    // extras.
    switch (action) {
      case "com.zennera.ssamfi.push.action.SHOW_DATA_DIARY": {
        openDataActivity();
      }
      break;
      case "com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN": {
        openRewardWifi();
      }
      break;
      case "com.zennera.ssamfi.push.action.SHOW_SHOP": {
        try {
          final Intent intent = getIntent();
          final Bundle extras = intent.getExtras();
          // A null extras bundle throws here and the whole case is skipped; the shop detail opens
          // only with a non-empty shop id.
          final String id = extras.getString("EXTRA_SHOP_ID");
          final String name = extras.getString("EXTRA_SHOP_NAME");
          final String distance = extras.getString("EXTRA_DISTANCE");
          final String pushId = extras.getString("EXTRA_PUSH_ID");
          final String couponId = extras.getString("EXTRA_COUPON_ID");
          final int pushParentType = extras.getInt("EXTRA_PUSH_PARENT_TYPE", 0);
          if (null != id && id.isEmpty() == false) {
            openShopDetail(id, name, distance, pushId, couponId, pushParentType);
          }
        } catch (Exception ignore) {
        }
      }
      break;
      case "com.zennera.ssamfi.push.action.SHOW_EXTRANAL_OFFERWALL": {
        // The random offerwall is shown only for users with a stored reward id.
        if (UserPrefs.hasRewardId(this) == true) {
          try {
            final SsamfiApplication app = (SsamfiApplication) getApplication();
            showRandomOfferwall(app.getTypeThreeHandler());
          } catch (final Exception ignored) {
          }
        }
      }
      break;
      case "com.zennera.ssamfi.push.action.SHOW_EXTERNAL_CONTENT": {
        try {
          final Intent intent = getIntent();
          final Bundle extras = intent.getExtras();
          final String url = extras.getString("EXTRA_TARGET_URL");
          if (null != url && url.isEmpty() == false) {
            openUrl(url);
          }
        } catch (Exception ignore) {
        }
      }
      break;
      case "com.zennera.ssamfi.push.action.SHOW_MAIN":
      default: {
        try {
          final SsamfiApplication app = (SsamfiApplication) getApplication();
          final RemoteConfig.ScreenConfigs screens = app.getRemoteConfig().getScreenConfigs();
          if (screens.getMainScreen().isStatusEnabled()) {
            this.loadInterstitialAd(screens.getMainScreen());
          }
        } catch (final Exception ignored) {
        }
        handleLaunchExtras();
      }
    }
    // Resetting the action makes any later run for this intent take the main branch instead of
    // repeating the push action.
    getIntent().setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
  }

  @Override
  public void onShopResult(final int result) {
    synchronized (this.lock) {
      postDelayedTask(new Runnable() {
        @Override
        public void run() {
          try {
            // result carries the tab in its hundreds: 205 gives 205/100-1 = 1, the points tab. A
            // result below 100 gives -1, so the pager stays put, and the fragment lookup for key
            // -1 finds nothing and throws into the ignored catch.
            int targetIndex = (result / 100) - 1;
            if (targetIndex >= 0)
              viewPager.setCurrentItem(targetIndex);
            BaseFragment target = pagerAdapter.getFragment(targetIndex);
            target.onIndexChanged(result);
          } catch (Exception ignore) {
          }
        }
      }, 100);
    }
  }

  @Override
  public void onBannerResult(final int result) {
    synchronized (this.lock) {
      postDelayedTask(new Runnable() {
        @Override
        public void run() {
          try {
            // Same tab decoding as onShopResult, e.g. 300 gives tab 2; the fragment receives the
            // full result code.
            int targetIndex = (result / 100) - 1;
            if (targetIndex >= 0)
              viewPager.setCurrentItem(targetIndex);
            BaseFragment target = pagerAdapter.getFragment(targetIndex);
            target.onSelectionChanged(result);
          } catch (Exception ignore) {
          }
        }
      }, 100);
    }
  }

  @Override
  public void onCsOfferwallResult(final int result, final Intent intent) {
    synchronized (this.lock) {
      postDelayedTask(new Runnable() {
        @Override
        public void run() {
          try {
            // Same decoding again; the fragment receives both the result code and the returned
            // intent.
            int targetIndex = (result / 100) - 1;
            if (targetIndex >= 0)
              viewPager.setCurrentItem(targetIndex);
            BaseFragment target = pagerAdapter.getFragment(targetIndex);
            target.onResultIntent(result, intent);
          } catch (Exception ignore) {
          }
        }
      }, 100);
    }
  }

  private void showRewardDialog(final String message) {
    final ExtendDialog dialog = new ExtendDialog();
    Bundle bundle = dialog.getArguments();
    bundle.putString("KEY_CONTENT_MESSAGE", message);
    bundle.putString("PositiveTitle", getString(R.string.main_dialog_button_text_go_reward_main));
    bundle.putString("NegativeTitle", getString(R.string.main_dialog_button_text_close));
    bundle.putInt("KEY_CONTENT_IMAGE_ID", R.drawable.reward_icon09);
    dialog.setArguments(bundle);
    dialog.setPositiveListener(new BaseDialog.ButtonListener() {
      @Override
      public void onClick(final BaseDialog dialog) {
        try {
          // The positive button switches to tab 1, the points page; the negative listener does
          // nothing.
          MainActivity4.this.viewPager.setCurrentItem(1);
        } catch (Exception ignore) {
        }
        dialog.dismiss();
      }
    });
    dialog.setNegativeListener(new BaseDialog.ButtonListener() {
      @Override
      public void onClick(final BaseDialog dialog) {
      }
    });
    dialog.show(getSupportFragmentManager(), null);
  }

  private void updateRewardState() {
    // No comparison is possible until the first background fetch has stored a record.
    if (null == this.rewardInfo)
      return;

    boolean prev = this.rewardAvailable;

    try {
      final long currentTime = System.currentTimeMillis();
      // Any exception counts as no reward. The finally block invalidates the options menu only
      // when the flag actually changed, so the icon is not rebuilt on every poll.
      if (RewardPrefs.calcPoints(this, currentTime, this.rewardInfo) > 0) {
        this.rewardAvailable = true;
      } else {
        this.rewardAvailable = false;
      }
    } catch (Exception ignore) {
      this.rewardAvailable = false;
    } finally {
      if (prev != this.rewardAvailable)
        invalidateOptionsMenu();
    }
  }

  private void fetchRewardState() {
    // Usage is updated on Task.BACKGROUND_EXECUTOR, then the flag is recomputed on the UI thread.
    // continueWithTask runs even if the first step failed, and updateRewardState then uses
    // whatever record was last stored.
    Task
        .forResult(null)
        .onSuccessTask(new Continuation<Object, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Object> task) throws Exception {
            SsamfiApplication app = (SsamfiApplication) getApplication();
            UsageTracker tracker = app.getUsageTracker();
            if (null != tracker) {
              tracker.updateUsage(false);
              rewardInfo = tracker.getDailyRecord();
            }
            return null;
          }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWithTask(new Continuation<Void, Task<Void>>() {
          @Override
          public Task<Void> then(Task<Void> task) throws Exception {
            MainActivity4.this.updateRewardState();
            return null;
          }
        }, Task.UI_THREAD_EXECUTOR);
  }

  public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Fragments currently instantiated, keyed by position; filled in instantiateItem and removed
     * in destroyItem, so getFragment returns null for pages that are not alive.
     */
    protected SparseArray<BaseFragment> fragments = new SparseArray<>();
    protected Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
      // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen has its
      // fragment resumed.
      super(fm, 1);
      this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
      // Positions 0 to 2 map to the wifi list, points and events pages; getCount is 3, so other
      // positions are not requested.
      switch (position) {
        case 0:
          return new WifiListFragment();
        case 1:
          return new PointFragment();
        case 2:
          return new EventFragment();
        default:
          break;
      }
      return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return this.context.getString(R.string.wifi_title);
        case 1:
          return this.context.getString(R.string.point_title);
        case 2:
          return this.context.getString(R.string.event_title);
        default:
          break;
      }
      return "";
    }

    @Override
    public int getCount() {
      return 3;
    }

    @Override
    public int getItemPosition(Object object) {
      // -2 is PagerAdapter.POSITION_NONE, so each data-set change treats every page as removed and
      // instantiates it again, updating the cache.
      return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns a fragment already held by the fragment manager when there is one,
      // so restored fragments also enter the cache.
      BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
      this.fragments.put(position, fragment);
      return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      this.fragments.remove(position);
      super.destroyItem(container, position, object);
    }

    public BaseFragment getFragment(int index) {
      return this.fragments.get(index);
    }
  }
}
