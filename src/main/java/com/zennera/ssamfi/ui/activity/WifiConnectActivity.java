/*
 * Connects the device to one Wi-Fi network, chosen by SSID and wifi type from the intent, and
 * shows progress, success or failure. onCreate looks up the strongest stored scan for that network
 * on a background thread and turns it into a WifiInfo2. On the UI thread it then binds the views
 * and starts connecting. An int state drives the rest: -1 before any attempt and after destroy, 0
 * while connecting, 1 after a completed supplicant state, and 2 after a failure. setState swaps
 * the animation, icon and button, and keeps the supplicant receiver registered only in state 0.
 * During an attempt, supplicant broadcasts lead to success or to an authentication failure, and a
 * 30 s timer leads to failure. The button then closes the screen after success or retries after
 * failure.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.config.ConnectionState;
import com.zennera.ssamfi.config.LegacyInfo;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.wifi.WifiRepository;
import com.zennera.ssamfi.wifi.model.WifiInfo2;
import com.zennera.ssamfi.wifi.model.WifiStatus;
import com.zennera.ssamfi.wifi.model.WifiType;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WIFI 연결에 대한 UI를 구성한다.
 */
@Deprecated
public class WifiConnectActivity extends BaseActivity {
    /**
     * Guarded by stateLock. Only setState changes it, and only when the new value differs.
     */
    private int state = -1;
    private Object stateLock = new Object();
    /**
     * Scan data for the target network. It is set on the UI thread in onCreate's last step and
     * read by startWifiConnection.
     */
    private WifiInfo2 connection = null;
    /**
     * Holds the SSID used in titles. It must be set before setState(0), because that shows the
     * Idle text from target.value.
     */
    private LegacyInfo target;

    private WifiStatusReceiver statusReceiver;
    private WifiSupplicantReceiver supplicantReceiver = null;
    /**
     * Timeout timer guarded by timerLock. It is non-null only from startWifiConnection until the
     * next cancelTimer.
     */
    private CountDownTimer timer = null;
    private Object timerLock = new Object();
    private ImageView icon = null;
    private TextView titleView = null;
    private TextView messageView = null;
    private TextView actionButton = null;
    private LottieAnimationView lottieView = null;

    private class WifiSupplicantReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                // Broadcasts are ignored unless a connection attempt is in progress (state 0).
                int targetState = getState();
                if (targetState != 0) return;

                switch(action) {
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    {
                        onSupplicantStateChanged(intent);
                    }
                    break;
                }
            } catch (Exception ex) {
            }
        }
    }

    private abstract class WifiStatusReceiver extends BroadcastReceiver {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_connect_activity;
    }

    @Override
    protected boolean isBannerEnabled() {
        return false;
    }

    private void bindViews() {
        lottieView = (LottieAnimationView)findViewById(R.id.wifi_connect_lottie);
        icon = (ImageView)findViewById(R.id.wifi_connect_icon);
        titleView = (TextView)findViewById(R.id.wifi_connect_title);
        messageView = (TextView)findViewById(R.id.wifi_connect_message);
        actionButton = (TextView)findViewById(R.id.wifi_connect_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After success the button closes the screen; in any other state it starts a new
                // attempt.
                if (getState() == 1) {
                    finish();
                } else startConnect();
            }
        });

        // Banner setup errors are swallowed, so connecting goes ahead without an ad.
        try {
            SsamfiApplication app = (SsamfiApplication)getApplication();
            JSONArray admobAdSettings = app.getAdConfig().getWifiConnect2();
            ViewGroup adLayout = (ViewGroup)findViewById(R.id.banner_ad_container);
            scheduleAdView(admobAdSettings, adLayout, null);
        } catch (Exception ex) {
        }
    }

    protected int getState() {
        synchronized(stateLock) { return state; }
    }

    protected void setState(int newState) {
        synchronized(stateLock) {
            // Setting the same state again does nothing, so repeated broadcasts cannot restart
            // animations or register receivers twice.
            if (state == newState) return;
            state = newState;

            if (state == 0 ) {
                showState(ConnectionState.Idle);

                // 접속 시도 중.
                registerSupplicantReceiver();
                verifyStatusReceiver();

                // 타이머가 걸린 상태라면 해제하고 현재 상태는 접속중인 상태이다.
                cancelTimeout();

                // 접속 할 때는 원형 진행바가 돌도록 한다.
                lottieView.setVisibility(View.VISIBLE);
                // The loading animation loops until the state leaves 0.
                lottieView.setAnimation(getResources().getString(R.string.lottie_anim_loading_circle));
                lottieView.setRepeatCount(LottieDrawable.INFINITE);
                lottieView.playAnimation();

                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(R.drawable.wifi_icon07_01);

                // Hidden while connecting, so no retry can start in the middle of an attempt.
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                // Every state other than 0, including -1 from onDestroy, ends the attempt: the
                // timeout is cancelled and supplicant broadcasts stop.
                cancelTimer();
                unregisterSupplicantReceiver();
                unregisterStatusReceiver();

                if (state == 1) {
                    // 원형 진행바가 완료되었음을 나타내는 진행바로 변경
                    icon.setVisibility(View.INVISIBLE);

                    lottieView.setVisibility(View.VISIBLE);
                    lottieView.setAnimation(getResources().getString(R.string.lottie_anim_completed));
                    // The completed animation plays once.
                    lottieView.setRepeatCount(0);
                    lottieView.playAnimation();

                    actionButton.setText(getResources().getText(R.string.wifi_connect_completed_button_title));
                } else if (state == 2) {
                    if (lottieView.isAnimating()) {
                        lottieView.cancelAnimation();
                    }

                    lottieView.setVisibility(View.INVISIBLE);

                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(R.drawable.wifi_icon07_02);

                    actionButton.setText(getResources().getText(R.string.wifi_connect_failure_button_title));
                }
                // Shown for -1, 1 and 2 alike; only states 1 and 2 change its text.
                actionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startConnect() {
        // With Wi-Fi off, confirming the dialog closes the screen and no attempt is made.
        if (!NetworkUtils.isWifiEnabled(this)) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.wifi_connect_wifi_warning)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

            return;
        }

        // No password is passed, so a newly added configuration is built with a null password.
        startWifiConnection(null);
    }

    /**
     * Connects to the scanned network through a stored or newly added configuration, and gives up
     * after 30 s without a completed supplicant state.
     */
    private void startWifiConnection(String password) {
        target = new LegacyInfo();
        target.value = connection.ssid;
        // Switches to connecting before the network calls. This also cancels any earlier timer and
        // registers the supplicant receiver.
        setState(0);

        // A saved network id is reused unless it is missing or reported outdated. In that case a
        // configuration built from the scanned security, SSID and BSSID is added.
        int networkId = WifiUtils.findNetworkId(this, connection.ssid, connection.getSecurity());
        if (networkId < 0 || WifiUtils.isConfigOutdated(this, networkId)) {
            networkId = WifiUtils.addNetwork(this, NetworkUtils.createWifiConfiguration(connection.getSecurity(), connection.ssid, connection.bssid, password, null));
        }
        // If adding or connecting fails, Disconnected moves to state 2 at once and no timer is
        // started.
        if (networkId < 0 || !WifiUtils.connectNetwork(this, networkId)) {
            showState(ConnectionState.Disconnected);
            return;
        }

        synchronized(timerLock) {
            // Runs 30 000 ms with 1 s ticks that do nothing. Unless a success or failure cancels
            // it first, onFinish reports a timeout, which leads to state 2.
            timer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long remainTime) {
                }

                @Override
                public void onFinish() {
                    showState(ConnectionState.Timeout);
                }
            }.start();
        }
    }

    protected void onSupplicantStateChanged(final Intent intent) {
        // The authentication error is checked before the new state, so a broadcast carrying both
        // counts as a failure. The text is set first, then setState(2) swaps the icon and button.
        if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
            showState(ConnectionState.AuthenticationError);
            setState(2);
        } else if (intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE) == SupplicantState.COMPLETED) {
            showState(ConnectionState.Connected);
        }
    }

    private void cancelTimeout() {
        cancelTimer();
    }

    private void verifyStatusReceiver() {
        if (statusReceiver != null) return;
    }

    private void registerSupplicantReceiver() {
        // Registered at most once per attempt. unregisterSupplicantReceiver clears the field, so
        // the next attempt registers again.
        if (supplicantReceiver != null) return;

        supplicantReceiver = new WifiSupplicantReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        registerReceiver(supplicantReceiver, filter);
    }

    private void cancelTimer() {
        synchronized(timerLock) {
            // Repeated calls do nothing once the timer has been cleared.
            if (timer == null) return;

            timer.cancel();
            timer = null;
        }

    }

    private void unregisterStatusReceiver() {
        if (statusReceiver == null) return;

        unregisterReceiver(statusReceiver);
    }

    private void unregisterSupplicantReceiver() {
        if (supplicantReceiver == null) return;

        unregisterReceiver(supplicantReceiver);
        supplicantReceiver = null;
    }

    /**
     * Maps each connection state to title and message text. Connected, Timeout and the disconnect
     * states also change the numeric state.
     */
    private void showState(ConnectionState state) {
        switch (state) {
            case Idle:
            case Connecting:
            case RequestAdd:
            {
                showTitleAndMessage(target.value, getString(R.string.wifi_connect_message_request));
            }
            break;
            case AuthenticationError:
            case AuthenticationErrorRequestAdd:
            {
                showTitleAndMessage(getString(R.string.wifi_connect_failure_title), getString(R.string.wifi_connect_message_error));
            }
            break;
            case DNSChecking:
            {
                showTitleAndMessage(target.value, getString(R.string.wifi_connect_message_checking));
            }
            break;
            case Connected:
            {
                // State 1 is set before the SSID check. So even when a different network turns out
                // to be connected, the button reads as completed and closes the screen.
                setState(1);

                WifiInfo info = WifiUtils.getConnectionInfo(this);
                if (info != null && info.getSSID() != null) {
                    if (!NetworkUtils.isSameSsid(target.value, info.getSSID())) {
                        // 다른 WIFI에 먼저 접속 되어 있는 경우면...
                        showTitleAndMessage(getString(R.string.wifi_connect_failure_title), getString(R.string.wifi_connect_different_wifi_connected_message));
                        break;
                    }
                }
                showTitleAndMessage(target.value, getString(R.string.wifi_connect_message_connected));
            }
            break;
            case Timeout:
            case Disconnecting:
            case Disconnected:
            {
                // Each of these ends in state 2, which stops the timer and receiver and offers a
                // retry.
                setState(2);
            }
            break;
        }
    }

    private void showTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    /**
     * Runs the database query on the background executor. It yields the strongest stored scan for
     * the SSID and wifi type, or null when none is stored.
     */
    private static Task<Bundle> findBestScan(final Context context, final int wifiType, final String ssid) {
        return Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Bundle>>() {
            @Override
            public Task<Bundle> then(Task<Object> task) throws Exception {
                ScanResultDao dao = new ScanResultDao(context);
                // SSID의 작은따옴표는 SQL 리터럴에 맞게 이스케이프한다.
                List<Bundle> bundles = dao.queryScanResults("WHERE wifi_type=" + wifiType + " AND ssid='" + ssid.replace("'", "''") + "'", null, "ORDER BY rssi DESC");
                if (bundles.size() > 0) return Task.forResult(bundles.get(0));

                return Task.forResult((Bundle)null);
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing wifi type defaults to the code of WifiType.None.
        final int wifiType = getIntent().getIntExtra("EXTRA_WIFI_TYPE", WifiType.None.getCode());
        final String ssid = getIntent().getStringExtra("EXTRA_SSID");
        // Without an SSID the dialog closes the screen and no lookup starts. The state stays -1,
        // so onDestroy has nothing to undo.
        if (ssid == null || ssid.isEmpty()) {
            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi_Dialog))
                    .setMessage(R.string.wifi_connect_error)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

            return;
        }

        Task<Bundle> task = findBestScan(this, wifiType, ssid);
        // Builds the WifiInfo2 from the row's ssid, bssid, rssi, capabilities and wifi_status
        // values, still off the UI thread.
        task.continueWithTask(new Continuation<Bundle, Task<WifiInfo2>>() {
            @Override
            public Task<WifiInfo2> then(Task<Bundle> task) throws Exception {
                Bundle bundle = task.getResult();
                if (bundle != null) {
                    WifiInfo2 info = WifiRepository.createWifiInfo(WifiConnectActivity.this, bundle.getString("ssid"), bundle.getString("bssid"));
                    info.level = bundle.getInt("rssi");
                    info.setCapabilities(bundle.getString("capabilities"));
                    info.status = WifiStatus.fromCode(bundle.getInt("wifi_status"));
                    return Task.forResult(info);
                }

                return Task.forResult(null);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWithTask(new Continuation<WifiInfo2, Task<Void>>() {
            @Override
            public Task<Void> then(Task<WifiInfo2> task) throws Exception {
                // Runs on the UI thread because it shows dialogs and touches views.
                connection = task.getResult();
                if (connection == null) {
                    new AlertDialog.Builder(new ContextThemeWrapper(WifiConnectActivity.this, R.style.Theme_SsamFi_Dialog))
                            .setMessage(R.string.wifi_connect_error)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();

                    return null;
                }

                // Views must be bound before startConnect, because setState uses them.
                bindViews();
                startConnect();

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        // Home shows a close icon, and the title is hidden.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_black_36dp);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Moving to -1 cancels the timer and unregisters the receiver if an attempt ran. If no
        // attempt ever started, the state is already -1 and nothing happens.
        setState(-1);
    }
}
