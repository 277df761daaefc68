package com.zennera.ssamfi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;
import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.EltetecOfferwallReqCloseListener;

/**
 * Shows a full-screen offerwall in a container below the title, with a warning view covering
 * loading and network errors.
 */
public class EltetecActivity extends BaseActivity {

    private EltetecOfferwall offerwall = null;
    private ViewGroup offerwallContainer = null;
    private WarningView warningView = null;

    public static String extraViewTitleKey = "EXTRA_VIEW_TITLE";
    public static String extraViewTypeKey = "EXTRA_VIEW_TYPE";
    public static String extraTabStateKey = "EXTRA_TAB_STATE";

    @Override
    protected int layoutResId() {
        return R.layout.eltetec_activity;
    }

    @Override
    protected boolean hasGoogleAnalytics() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();

        final UserPrefs prefs = UserPrefs.getInstance(this);
        // The offerwall starts only when the service is usable and a reward id exists; otherwise
        // user setup runs first.
        if (prefs.canUseService() && UserPrefs.hasRewardId(this)) {
            initSdks();
        } else {
            initUser();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume only records initialization. Later resumes, such as returning from an
        // offer, reload the offerwall.
        if (initialized == false) {
            initialized = true;
        } else {
            if (null != offerwall) {
                offerwall.refreshOfferwall();
            }
        }
    }

    @Override
    protected void initSdks() {
        super.initSdks();

        // If setup throws, the warning view stays up, still showing the loading text.
        try {
            initOfferwall();

            hideWarning();
        } catch (Exception e) {

        }
    }

    @Override
    protected void showNetworkError(ApiException ex) {
        this.dismissLoadingDialog();

        String title = "";
        String subtitle = "";

        // With no exception the retry title is shown with no subtitle. Code -1 adds only the code,
        // e.g. "(code:-1)". Other codes show the message above the code.
        if (null == ex) {
            title = getString(R.string.http_net_error_retry2);
        } else if (ex.getCode() == -1) {
            title = getString(R.string.http_net_error_retry2);
            subtitle = String.format("(code:%d)", ex.getCode());
        } else {
            title = getString(R.string.http_net_error2);
            subtitle = String.format("%s\n(code:%d)", ex.getLocalizedMessage(), ex.getCode());
        }

        this.warningView.setTitleText(title);
        this.warningView.setSubtitleText(subtitle);
        showWarning();
    }

    private void setupViews() {
        String title = "";
        final Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra(extraViewTitleKey);
        }
        // Falls back to the default title when the extra is missing or empty.
        if (null == title || title.isEmpty())
            title = getString(R.string.point_external_offerwall_title);
        TextView titleView = findViewById(R.id.eltetec_offerwall_title);
        titleView.setText(title);
        offerwallContainer = findViewById(R.id.eltetec_offerwall_container);
        warningView = findViewById(R.id.eltetec_warning_view);
        warningView.setIconResource(R.drawable.reward_loading_icon);
        warningView.setTitle(R.string.loading);
        warningView.setSubtitle(R.string.please_wait);
        warningView.setRefreshText(null);
        // The empty listener makes the warning view take clicks so they do not reach the views
        // beneath it.
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        showWarning();
    }

    private void showWarning() {
        if (warningView.getVisibility() != View.VISIBLE)
            warningView.setVisibility(View.VISIBLE);
    }

    private void hideWarning() {
        if (warningView.getVisibility() != View.GONE)
            warningView.setVisibility(View.GONE);
    }

    private void initOfferwall() {
        offerwall = EltetecOfferwall.getInstance();

        // The stored reward id is passed to the offerwall as the user identity.
        String rewardId = UserPrefs.getRewardId(this);
        offerwall.init(this, "ELTETEC_PUB_KEY", rewardId);
        offerwall.setTitleVisible(false);

        boolean tabType = false;
        int viewType = 0;

        final Intent intent = getIntent();

        // Without extras the defaults apply: tab type false and view type 0.
        if (null != intent) {
            tabType = intent.getBooleanExtra(extraTabStateKey, false);
            viewType = intent.getIntExtra(extraViewTypeKey, 0);
        }

        offerwall.setTabType(tabType);
        offerwall.setOfferwallType(viewType);

        final View offerwallView = offerwall.getEltetecOfferwallView(this, new EltetecOfferwallReqCloseListener() {
            @Override
            public void onReqClose() {
                // The offerwall's close request closes this screen.
                EltetecActivity.this.finish();
            }
        });

        offerwallContainer.addView(offerwallView);
    }
}
