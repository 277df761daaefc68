/*
 * Shows a list of Wi-Fi access points below a fixed data-usage row: the connected network first,
 * then stored scan results ordered by signal strength. When the connection service, location
 * permission, location or Wi-Fi is off, a single warning row is shown instead. Visibility changes
 * drive the run state. Running subscribes to the usage bus, registers three broadcast receivers
 * and refreshes the list, and Idle undoes each of these and also cancels pending tasks, the timer
 * and the dialog. refreshList builds new rows in a separate list on a background executor, then on
 * the UI thread replaces everything after index 0 of the shared items list, which itemsLock also
 * guards for the adapter's reads. Scans run in a loop: refreshRunnable starts a scan and arms a
 * 7-second watchdog that retries after 1 s, while an accepted scan-results broadcast cancels the
 * watchdog, refreshes, and schedules the next scan 30 s later on Android P and up, or 5 s later
 * below P.
 */
package com.zennera.ssamfi.data.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.dialog.AbstractContentDialogFragment;
import com.zennera.ssamfi.database.ScanResultDao;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.helper.ScanPolicy;
import com.zennera.ssamfi.helper.SecurityType;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.UsageBus;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.wifi.model.WifiStatus;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListFragment extends BaseFragment {
    /**
     * Dismissed when Wi-Fi turns off or the fragment goes Idle; dismissDialog skips it while it is
     * null.
     */
    private AbstractContentDialogFragment dialog = null;

    /**
     * View-type codes. Each ListItem carries one, getItemViewType returns it, and
     * onCreateViewHolder and onBindViewHolder switch on it to pick the layout and the binder.
     */
    private final static int WARNING_ITEM = 0;
    private final static int USAGE_ITEM = 1;
    private final static int TITLE_ITEM = 2;
    private final static int AP_ITEM = 3;
    private final static int AP_WARNING_ITEM = 4;
    private final static int MAP_ITEM = 5;
    private final static int NOTICE_ITEM = 6;

    private WifiListAdapter adapter = null;
    private RecyclerView recyclerView = null;

    /**
     * Backing list for the adapter. onViewCreated puts the UsageItem at index 0, and
     * addWarningItem and refreshList's UI-thread step only ever clear from index 1 on, so
     * updateDataUsage can find that row at index 0.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Guards items across the background rebuild, the UI-thread swaps and the adapter's count,
     * type and bind reads.
     */
    private Object itemsLock = new Object();

    /**
     * Delays in milliseconds. The long delay follows scan results on Android P and up, the short
     * delay follows them below P, and the minimum delay is used after the watchdog fires or Wi-Fi
     * turns on.
     */
    static int SCAN_DELAY_LONG = 30000;
    static int SCAN_DELAY_SHORT = 5000;
    static int SCAN_DELAY_MIN = 1000;
    /**
     * 5000 + 2000 = 7000 ms. If no accepted scan-results broadcast cancels the timer within 7 s of
     * a scan starting, onFinish retries after SCAN_DELAY_MIN.
     */
    static int TIMER_DURATION = SCAN_DELAY_SHORT + 2000;
    private WifiStateReceiver wifiStateReceiver = null;
    private ConnectionReceiver connectionReceiver = null;
    private ScanResultsReceiver scanResultsReceiver = null;
    private CountDownTimer refreshTimer = null;

    /**
     * Wall-clock time of the last accepted scan-results broadcast. Starting at 0 lets the first
     * broadcast pass the 3-second gap check.
     */
    private long lastScanTime = 0;
    /**
     * Holds the result of the last startScan. When it is false, the next scan-results broadcast
     * skips the list refresh but sets the flag back to true and still reschedules.
     */
    private boolean scanEnabled = false;
    // Starts a scan when allowed and arms the timer for the next one
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each gate returns without rearming the timer, so the loop pauses until a
            // scan-results, Wi-Fi or location broadcast schedules it again. A thrown exception is
            // swallowed and has the same effect.
            try {
                if(!ScanPolicy.isScanAllowed(getActivity())) {
                    return;
                }

                if(!WifiUtils.isScanAvailable(getActivity())) {
                    return;
                }

                if(!AppConfig2.getConnectionServiceState(getActivity())) {
                    return;
                }

                // The watchdog is armed whether or not startScan reported success.
                scanEnabled = WifiUtils.startScan(getActivity());
                startRefreshTimer();
            } catch(Exception ex) {
            }
        }
    };

    /**
     * Base row. The type alone decides the view holder, and a plain ListItem(NOTICE_ITEM) serves
     * as the footer at the end of each rebuilt list.
     */
    class ListItem {
        public ListItem(int type) {
            this.type = type;
        }

        public int type;

        @Override
        public String toString() {
            return String.format("type:%d", type);
        }
    }

    class WarningItem extends ListItem {
        public WarningItem() {
            super(WARNING_ITEM);
        }

        public String title = null;
        public String subtitle = null;
        public String detail = null;
    }

    class UsageItem extends ListItem {
        public UsageItem() {
            super(USAGE_ITEM);
        }

        public String usageText = null;
    }

    class TitleItem extends ListItem {
        public TitleItem() {
            super(TITLE_ITEM);
        }

        public String titleText = null;
        public String emptyText = null;
    }

    /**
     * One access-point row. rssi picks the signal-level icon, capabilities chooses between the
     * open and secured icon sets, status picks the subtitle, and last picks the border style.
     */
    class ApItem extends ListItem {
        public ApItem(int type) {
            super(AP_ITEM);
        }

        public String ssid = "";
        public String capabilities = "";
        public int rssi = 0;
        public int status = 0;
        /**
         * Set on the final row of each section. bindApItem then shows the full-width bottom border
         * instead of the regular one.
         */
        public boolean last = false;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    class ApWarningItem extends ListItem {
        protected ApWarningItem() {
            super(WARNING_ITEM);
        }

        public String text;
    }

    /**
     * Exceptions from dismiss are printed and dropped, so teardown paths can call this without
     * wrapping it.
     */
    private void dismissDialog() {
        if(dialog != null) {
            try {
                dialog.dismiss();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only warning and access-point rows react to clicks. The cast depends on each row's type
     * matching the class that set it.
     */
    private void onListItemClick(ListItem item) {
        int type = item.type;
        if(type == WARNING_ITEM) {
            showWarningAction((WarningItem)item);
        } else if(type == AP_ITEM) {
            onApItemClick((ApItem)item);
        }
    }

    /**
     * Walks the same checks in the same order as refreshList, so a click acts on whichever
     * condition produced the warning. Service off opens config, missing permission requests it,
     * location off opens location settings, and Wi-Fi off shows the mobile-data dialog. When every
     * check passes, as for the loading row, nothing happens.
     */
    private void showWarningAction(WarningItem item) {
        if(!AppConfig2.getConnectionServiceState(getActivity())) {
            ((BaseActivity)getActivity()).openConfig();
            return;
        }

        if(!PermissionHelper.hasLocationPermission(getActivity())) {
            // When requestPermissions returns false, the app settings screen opens instead.
            if(PermissionHelper.requestPermissions(WifiListFragment.this) == false) {
                ((BaseActivity)getActivity()).openAppSettings();
            }
            return;
        } else {
            if(!NetworkUtils.isLocationNotRequired() && !CommonUtils.isLocationEnabled(getActivity())) {
                ((BaseActivity) getActivity()).openLocationSettings();
                return;
            }

            if(!NetworkUtils.isWifiEnabled(getActivity())) {
                showMobileDataDialog();
                return;
            }
        }
    }

    /**
     * Replaces every row after index 0 with one warning row and redraws the whole list. For
     * example, [usage, title, ap, notice] becomes [usage, warning]. The adapter must already
     * exist, which onViewCreated ensures.
     */
    private void addWarningItem(String title, String subtitle, String detail) {
        WarningItem warningItem = new WarningItem();
        warningItem.title = title;
        warningItem.subtitle = subtitle;
        warningItem.detail = detail;

        synchronized (itemsLock) {
            // With only the usage row present there is nothing to clear, and the warning is simply
            // appended.
            if(items.size() > 1) {
                items.subList(1, items.size()).clear();
            }
            items.add(warningItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The null check makes repeat calls no-ops. The receiver listens for the app's own connection
     * STATE_CHANGED and INFO_CHANGED actions.
     */
    private void registerConnectionReceiver() {
        if(connectionReceiver != null) {
            return;
        }

        connectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennera.wifi.connection.STATE_CHANGED");
        filter.addAction("com.zennera.wifi.connection.INFO_CHANGED");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(connectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(connectionReceiver, filter);
        }
    }


    /**
     * Delays refreshRunnable by millis through the base fragment's postTask.
     */
    private void scheduleRefresh(long millis) {
        postTask(refreshRunnable, millis);
    }

    /**
     * The null check makes repeat calls no-ops. The receiver listens for the app's own
     * SCAN_RESULTS action.
     */
    private void registerScanResultsReceiver() {
        if(scanResultsReceiver != null) {
            return;
        }

        scanResultsReceiver = new ScanResultsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zennera.wifi.connection.SCAN_RESULTS");

        getActivity().registerReceiver(scanResultsReceiver, filter);
    }

    /**
     * Cancels first so only one watchdog exists at a time. onTick does nothing and only onFinish
     * matters: a scan that produces no accepted result is retried about 7 s + 1 s = 8 s after it
     * started.
     */
    private void startRefreshTimer() {
        cancelRefreshTimer();
        refreshTimer = new CountDownTimer(TIMER_DURATION, 100) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                scheduleRefresh(SCAN_DELAY_MIN);
            }
        };
        refreshTimer.start();
    }

    /**
     * Location provider changes are only watched when NetworkUtils reports location as required,
     * matching the location check in refreshList and showWarningAction.
     */
    private void registerWifiStateReceiver() {
        if(wifiStateReceiver != null) {
            return;
        }

        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        if (!NetworkUtils.isLocationNotRequired()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }

        getActivity().registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * A repeat call returns early. Clearing the field lets registerConnectionReceiver register a
     * fresh receiver later.
     */
    private void unregisterConnectionReceiver() {
        if(connectionReceiver == null) {
            return;
        }

        getActivity().unregisterReceiver(connectionReceiver);
        connectionReceiver = null;
    }

    /**
     * Same pattern as the other unregister methods: returns early when null and clears the field
     * after unregistering.
     */
    private void unregisterScanResultsReceiver() {
        if(scanResultsReceiver == null) {
            return;
        }

        getActivity().unregisterReceiver(scanResultsReceiver);
        scanResultsReceiver = null;
    }

    /**
     * Cancels and forgets the watchdog, swallowing any exception. Called before each new timer, on
     * each accepted scan-results broadcast, when Wi-Fi goes off and when the fragment goes Idle.
     */
    private void cancelRefreshTimer() {
        if(refreshTimer != null) {
            try {
                refreshTimer.cancel();
            } catch(Exception ex) {
            }
            refreshTimer = null;
        }
    }

    /**
     * Returns early when null, and clearing the field lets registerWifiStateReceiver run again.
     */
    private void unregisterWifiStateReceiver() {
        if(wifiStateReceiver == null) {
            return;
        }

        getActivity().unregisterReceiver(wifiStateReceiver);
        wifiStateReceiver = null;
    }

    /**
     * The first failing check (service, permission, location, Wi-Fi) shows its warning and stops.
     * Keep this order in step with showWarningAction, which uses the same order to decide what a
     * warning click opens.
     */
    private synchronized void refreshList() {
        if(!AppConfig2.getConnectionServiceState(getActivity())) {
            addWarningItem(getString(R.string.wifi_list_service_warning_title), null, getString(R.string.wifi_list_service_warning_subtitle));
            return;
        }

        if(!PermissionHelper.hasLocationPermission(getActivity())) {
            // From Android Q on, the permission warning uses a different subtitle string.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                addWarningItem(getString(R.string.wifi_list_permission_warning_title), null, getString(R.string.wifi_list_permission_warning_subtitle_for_q));
            }else{
                addWarningItem(getString(R.string.wifi_list_permission_warning_title), null, getString(R.string.wifi_list_permission_warning_subtitle));
            }
            return;
        }

        if(!NetworkUtils.isLocationNotRequired() && !CommonUtils.isLocationEnabled(getActivity())) {
            addWarningItem(getString(R.string.wifi_list_location_warning_title), null, getString(R.string.wifi_list_location_warning_subtitle));
            return;
        }

        if(!NetworkUtils.isWifiEnabled(getActivity())) {
            addWarningItem(getString(R.string.wifi_list_wifi_warning_title), null, getString(R.string.wifi_list_wifi_warning_subtitle));
            return;
        }

        // A count of at most 2 means only the usage row plus at most one other row, such as an
        // earlier warning. That row is replaced by a loading row, while a populated list stays
        // visible during the rebuild.
        if(adapter.getItemCount() <= 2) {
            addWarningItem(getString(R.string.wifi_list_loading_title), null, getString(R.string.wifi_list_loading_subtitle));
        }

        // Filled off the UI thread. The shared items list stays untouched until the UI-thread
        // continuation swaps these rows in.
        final List<ListItem> rebuilt = new ArrayList<>();

        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                // Fails the task if the fragment left Running, so the UI step sees isFaulted and
                // leaves the list as it is.
                if (getRunState() != RunState.Running) {
                    return bolts.Task.forError(new Exception());
                }

                if (getRunState() != RunState.Running) {
                    return bolts.Task.forError(new Exception("not running state..."));
                }

                WifiInfo connectedWifiInfo = null;
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    connectedWifiInfo = WifiUtils.getConnectionInfo(getActivity());
                }

                // Stays empty when not connected, so the query returns every stored row. When
                // connected, the connected SSID is excluded so it is not listed twice.
                String whereClause = "";
                if (connectedWifiInfo != null) {
                    String connectedSsid = CommonUtils.stripQuotes(connectedWifiInfo.getSSID());
                    // escape quotes for the SQL string literal
                    if (connectedSsid != null) {
                        connectedSsid = connectedSsid.replace("'", "''");
                    }

                    // Example: an SSID of Bob's becomes the clause WHERE ssid!='Bob''s'.
                    whereClause = "WHERE ssid!='" + connectedSsid + "'";
                }

                ScanResultDao scanResultDao = new ScanResultDao(getActivity());
                // Rows come back strongest signal first, so the scan section shows that order.
                List<Bundle> scanResults = scanResultDao.queryScanResults(whereClause, null, "ORDER BY rssi DESC");

                // Not connected and no stored results fails the task, so whatever is on screen,
                // such as the loading row, stays.
                if (connectedWifiInfo == null && scanResults.size() <= 0) {
                    return bolts.Task.forError(new Exception("not found wifi..."));
                }

                // The local name items shadows the field, so every add below writes only to
                // rebuilt.
                synchronized (itemsLock) {
                    // Rows are built into a separate list here; the UI-thread step swaps them in.
                    List<ListItem> items = rebuilt;

                    ApItem listItem = null;
                    TitleItem titleItem;

                    // Not connected: a title row whose emptyText makes bindTitle show the empty
                    // message.
                    if (connectedWifiInfo == null) {
                        titleItem = new TitleItem();
                        titleItem.emptyText = getString(R.string.wifi_connect_item_empty_message);
                        items.add(titleItem);
                    } else {
                        titleItem = new TitleItem();
                        titleItem.titleText = getString(R.string.wifi_connect_item_title);
                        items.add(titleItem);

                        // The connected row carries only SSID and RSSI. capabilities stays empty
                        // and status stays 0.
                        listItem = new ApItem(0);
                        listItem.ssid = CommonUtils.stripQuotes(connectedWifiInfo.getSSID());
                        String bssid = connectedWifiInfo.getBSSID();
                        listItem.rssi = connectedWifiInfo.getRssi();
                        items.add(listItem);
                        // The single connected row is also the last row of its section.
                        listItem.last = true;
                    }

                    // Example: connected with two results gives [title, ap(last), title, ap,
                    // ap(last), notice], and after the swap the adapter shows 7 rows counting the
                    // usage row.
                    if (scanResults.size() > 0){
                        titleItem = new TitleItem();
                        titleItem.titleText = getString(R.string.wifi_normal_item_title);
                        items.add(titleItem);

                        for(Bundle scanResult : scanResults){
                            listItem = new ApItem(2);
                            scanResult.getInt("wifi_type");
                            listItem.ssid = scanResult.getString("ssid");
                            String bssid = scanResult.getString("bssid");
                            listItem.rssi = scanResult.getInt("rssi");
                            listItem.capabilities = scanResult.getString("capabilities");
                            listItem.status = scanResult.getInt("wifi_status");
                            items.add(listItem);
                        }

                        // After the loop, listItem is the final scan row. It is non-null because
                        // this branch needs at least one result.
                        listItem.last = true;
                    }
                    items.add(new ListItem(NOTICE_ITEM));
                }

                return bolts.Task.forResult(null);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWith(new bolts.Continuation<Void, Void>() {
            @Override
            public Void then(bolts.Task<Void> task) throws Exception {
                if(task.isFaulted()) {
                    return null;
                }
                // Keeps index 0, replaces the rest with the rebuilt rows, then redraws the whole
                // list.
                synchronized (itemsLock) {
                    if (items.size() > 1) {
                        items.subList(1, items.size()).clear();
                    }
                    items.addAll(rebuilt);
                }
                adapter.notifyDataSetChanged();
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Formats today's mobile byte count from the tracker into the UsageItem and redraws only row
     * 0. It does nothing when no tracker exists, and the cast relies on row 0 being the usage row.
     */
    private void updateDataUsage() {
        synchronized (itemsLock) {
            UsageTracker tracker = getSsamfiApp().getUsageTracker();
            if (tracker != null) {
                UsageItem usageItem = (UsageItem)items.get(0);
                usageItem.usageText = CommonUtils.formatFileSize(tracker.getDailyRecord().getMobileBytes());
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Refreshes immediately. A next scan is scheduled only if location is now on, using the same
     * P-dependent delay as after scan results; if location is off, the refresh shows the location
     * warning and the scan loop stays paused.
     */
    protected void onLocationOrWifiEnabled() {
        boolean isGpsOn = CommonUtils.isLocationEnabled(getActivity());
        refreshList();
        if (isGpsOn) {
            int delay;
            // The same throttling split as ScanResultsReceiver's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                delay = SCAN_DELAY_LONG;
            } else {
                delay = SCAN_DELAY_SHORT;
            }
            scheduleRefresh(delay);
        }
    }

    /**
     * Wi-Fi on: refresh and attempt a scan 1 s later. Wi-Fi off: stop the watchdog and dialog,
     * then refresh, which shows the Wi-Fi warning when the earlier checks pass.
     */
    protected void onWifiStateChanged() {
        if (NetworkUtils.isWifiEnabled(getActivity())) {
            refreshList();
            scheduleRefresh(SCAN_DELAY_MIN);
        } else {
            cancelRefreshTimer();
            dismissDialog();
            refreshList();
        }
    }

    /**
     * Setting the current state again returns early, so register and unregister pairs stay
     * balanced. Bus registration failures are ignored so the receivers below are still set up or
     * torn down.
     */
    @Override
    public void setRunState(RunState runState) {
        synchronized (runLock) {
            if (this.runState == runState) {
                return;
            }

            switch (runState) {
                case Running:
                    try {
                        UsageBus.getBus().register(this);
                    } catch (Exception ex) {
                    }
                    // The usage row is updated before the list refresh so the row reflects current
                    // totals.
                    updateDataUsage();
                    refreshList();
                    registerWifiStateReceiver();
                    registerConnectionReceiver();
                    registerScanResultsReceiver();
                    break;
                case Idle:
                    try {
                        UsageBus.getBus().unregister(this);
                    } catch (Exception ex) {
                    }
                    cancelPendingTasks();
                    dismissDialog();
                    cancelRefreshTimer();
                    unregisterWifiStateReceiver();
                    unregisterConnectionReceiver();
                    unregisterScanResultsReceiver();
                    break;
            }
            // The new state is recorded only after the switch has finished its setup or teardown.
            this.runState = runState;
        }
    }

    /**
     * Visible maps to Running and Invisible maps to Idle. A repeat value returns early, and any
     * other value is only stored.
     */
    @Override
    public void setVisibilityState(VisibilityState visibilityState) {
        synchronized (visibilityLock) {
            if (this.visibilityState == visibilityState) {
                return;
            }

            switch (visibilityState) {
                case Invisible:
                    setRunState(RunState.Idle);
                    break;
                case Visible:
                    setRunState(RunState.Running);
                    break;
            }
            this.visibilityState = visibilityState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_fragment, container, false);
    }

    /**
     * Seeds items with the UsageItem that must stay at index 0, then attaches the adapter.
     * refreshList and addWarningItem notify the adapter, so both need this to have run first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UsageItem item = new UsageItem();
        items.add(item);

        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new WifiListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On a matching action, hops to the UI thread and refreshes the list while the fragment is
     * still Running.
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            if(action == null) {
                return;
            }

            bolts.Task.forResult(action).continueWithTask(new bolts.Continuation<String, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<String> task) throws Exception {
                    if(getRunState() != RunState.Running) {
                        return null;
                    }

                    String action = task.getResult();
                    if(action == null || action.isEmpty()) {
                        return null;
                    }

                    refreshList();

                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Throttles, cancels the watchdog, then on the UI thread refreshes the list and schedules the
     * next scan. Example: broadcasts at 10.0 s and 11.5 s mean the second is dropped (1500 <
     * 3000), while one at 13.5 s passes (3500).
     */
    private class ScanResultsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            if(getRunState() != RunState.Running) {
                return;
            }

            // ignore results arriving within 3 seconds of the previous ones
            long scanTime = System.currentTimeMillis();
            if(scanTime - lastScanTime < 3000) {
                return;
            }
            lastScanTime = scanTime;

            try {
                // Cancelling here stops the watchdog from scheduling a second scan on top of the
                // one scheduled below.
                cancelRefreshTimer();
            } catch(Exception ex){
            }

            bolts.Task.forResult(action).continueWithTask(new bolts.Continuation<String, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<String> task) throws Exception {
                    String action = task.getResult();
                    if(action == null || action.isEmpty()) {
                        return null;
                    }

                    // When the last startScan failed, the refresh is skipped once, but the flag is
                    // reset so the next broadcast refreshes.
                    if(scanEnabled) {
                        refreshList();
                    } else {
                        scanEnabled = true;
                    }

                    int delay;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        delay = SCAN_DELAY_LONG;
                    } else {
                        delay = SCAN_DELAY_SHORT;
                    }
                    scheduleRefresh(delay);

                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Dispatches by action while Running. A null action makes the string switch throw, which the
     * catch absorbs along with any other failure.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (getRunState() != RunState.Running) {
                    return;
                }

                switch (action) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        onWifiStateChanged();
                        break;
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        onLocationOrWifiEnabled();
                        break;
                }
            } catch(Exception ex) {
            }
        }
    }

    private void onApItemClick(ApItem listItem) {
    }

    /**
     * Reads items under itemsLock for the count, the view type and each bind. Each view type maps
     * to one layout and one holder class.
     */
    class WifiListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context = null;

        final WifiListFragment outerFragment() {
            return WifiListFragment.this;
        }

        public WifiListAdapter(Context context) {
            this.context = context;

            String states[] = context.getResources().getStringArray(R.array.ap_state);
        }

        /**
         * A non-null detail wins and is shown underlined; otherwise the subtitle is shown.
         * refreshList always passes a null subtitle and puts its text in detail.
         */
        protected void bindWarning(WarningViewHolder holder, WarningItem item) {
            holder.item = item;
            holder.titleView.setText(item.title);
            if(item.detail != null) {
                try {
                    holder.subtitleView.setText(CommonUtils.underline(item.detail));
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                holder.subtitleView.setText(item.subtitle);
            }
        }

        /**
         * Before the first updateDataUsage, usageText is null and the row keeps its layout's
         * default text.
         */
        protected void bindUsage(UsageViewHolder holder, UsageItem item) {
            if(item.usageText == null) {
                return;
            }

            holder.valueView.setText(item.usageText);
        }

        /**
         * A non-empty emptyText marks the not-connected row, which is drawn in a different color
         * with the empty message; otherwise titleText is shown.
         */
        protected void bindTitle(TitleViewHolder holder, TitleItem item) {
            if(item.emptyText == null || item.emptyText.isEmpty()) {
                holder.titleValueView.setTextColor(ContextCompat.getColor(context, R.color.ssamfi_transparent17));
                holder.titleValueView.setText(item.titleText);
            } else {
                holder.titleValueView.setTextColor(ContextCompat.getColor(context, R.color.ssamfi_color28));
                holder.titleValueView.setText(item.emptyText);
            }
        }

        /**
         * Known status codes get a subtitle and any other status hides it. Signal levels 0 to 3
         * choose the icon level, and open versus secured chooses the icon05 or icon06 set. Any
         * other level leaves the resource id at 0.
         */
        protected void bindApItem(ApViewHolder holder, ApItem item) throws Exception {
            holder.item = item;
            holder.titleView.setText(item.ssid);

            WifiStatus status = WifiStatus.fromCode(item.status);

            holder.subtitleView.setVisibility(View.VISIBLE);
            if (status == WifiStatus.AuthenticationError) {
                holder.subtitleView.setText(getString(R.string.wifi_status_auth_error));
            } else if (status == WifiStatus.Disabled) {
                holder.subtitleView.setText(getString(R.string.wifi_status_diabled));
            } else if (status == WifiStatus.FakeDNS) {
                holder.subtitleView.setText(getString(R.string.wifi_status_fake_dns));
            } else if (status == WifiStatus.BadLevel) {
                holder.subtitleView.setText(getString(R.string.wifi_status_bad_level));
            } else if (status == WifiStatus.BadQuality) {
                holder.subtitleView.setText(getString(R.string.wifi_status_bad_quality));
            } else if (status == WifiStatus.Phishing) {
                holder.subtitleView.setText(getString(R.string.wifi_status_bad_phishing));
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }

            SecurityType securityType = NetworkUtils.getSecurityType(item.capabilities);
            int levelIconId = 0;
            int levelValue = WifiUtils.getSignalLevel(item.rssi);
            switch (levelValue) {
                case 0:
                    levelIconId = securityType == SecurityType.Open ?
                            R.drawable.wifilv_icon05_lv01 :
                            R.drawable.wifilv_icon06_lv01;
                    break;
                case 1:
                    levelIconId = securityType == SecurityType.Open ?
                            R.drawable.wifilv_icon05_lv02 :
                            R.drawable.wifilv_icon06_lv02;
                    break;
                case 2:
                    levelIconId = securityType == SecurityType.Open ?
                            R.drawable.wifilv_icon05_lv03 :
                            R.drawable.wifilv_icon06_lv03;
                    break;
                case 3:
                    levelIconId = securityType == SecurityType.Open ?
                            R.drawable.wifilv_icon05_lv04 :
                            R.drawable.wifilv_icon06_lv04;
                    break;
            }
            holder.levelIcon.setImageResource(levelIconId);

            holder.bottomBorder.setVisibility(item.last ? View.GONE : View.VISIBLE);
            holder.bottomFullBorder.setVisibility(item.last ? View.VISIBLE : View.GONE);
        }

        protected void bindApWarning(ApWarningViewHolder holder, ApWarningItem item) {
            holder.textView.setText(item.text);
        }

        /**
         * Binder exceptions are swallowed so one bad row does not break binding. Map and notice
         * rows have no binder and bind nothing.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            synchronized (itemsLock) {
                try {
                    ListItem item = items.get(position);
                    switch (item.type) {
                        case WARNING_ITEM:
                            bindWarning((WarningViewHolder) holder, (WarningItem) item);
                            break;
                        case USAGE_ITEM:
                            bindUsage((UsageViewHolder) holder, (UsageItem)item);
                            break;
                        case TITLE_ITEM:
                            bindTitle((TitleViewHolder) holder, (TitleItem)item);
                            break;
                        case AP_ITEM:
                            bindApItem((ApViewHolder) holder, (ApItem)item);
                            break;
                        case AP_WARNING_ITEM:
                            bindApWarning((ApWarningViewHolder) holder, (ApWarningItem)item);
                            break;
                    }
                } catch(Exception ex) {
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (itemsLock) {
                return items.get(position).type;
            }
        }

        @Override
        public int getItemCount() {
            synchronized (itemsLock) {
                return items.size();
            }
        }

        /**
         * Clicking the row opens the map activity.
         */
        class MapViewHolder extends RecyclerView.ViewHolder {
            public MapViewHolder(View view) {
                super(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)getActivity()).openMapActivity();
                    }
                });
            }
        }

        class NoticeViewHolder extends RecyclerView.ViewHolder {
            public NoticeViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Clicking opens the reward screen and records the listed analytics string resources
         * through setAppValues.
         */
        class UsageViewHolder extends RecyclerView.ViewHolder {
            public TextView valueView;

            public UsageViewHolder(View view) {
                super(view);
                valueView = (TextView)view.findViewById(R.id.wifi_item_usage_value);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity)getActivity()).openRewardWifi();
                        setAppValues(R.string.ga_v3_wifi_list, R.string.ga_v3_wifi_list_action, R.string.ga_v3_wifi_list_action_reward_wifi_usage);
                    }
                });
            }
        }

        /**
         * item is set in bindWarning and is what the click passes to onListItemClick.
         */
        class WarningViewHolder extends RecyclerView.ViewHolder {
            public WarningItem item;
            public TextView titleView;
            public TextView subtitleView;

            final WifiListAdapter outerAdapter() {
                return WifiListAdapter.this;
            }

            public WarningViewHolder(View view) {
                super(view);
                titleView = (TextView)view.findViewById(R.id.wifi_item_warning_title);
                subtitleView = (TextView)view.findViewById(R.id.wifi_item_warning_subtitle);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        outerFragment().onListItemClick(item);
                    }
                });
            }
        }

        class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleValueView = null;

            public TitleViewHolder(View view) {
                super(view);
                titleValueView = (TextView)view.findViewById(R.id.wifi_item_title_value);
            }
        }

        /**
         * item is set in bindApItem. It is typed as ListItem, and onListItemClick casts it by
         * type.
         */
        class ApViewHolder extends RecyclerView.ViewHolder {
            public ImageView levelIcon;
            public TextView titleView;
            public TextView subtitleView;
            public View bottomBorder;
            public View bottomFullBorder;
            public ListItem item = null;

            final WifiListAdapter outerAdapter() {
                return WifiListAdapter.this;
            }

            public ApViewHolder(View view) {
                super(view);

                levelIcon = (ImageView)view.findViewById(R.id.wifi_ap_item_level_icon);
                titleView = (TextView)view.findViewById(R.id.wifi_ap_item_title);
                subtitleView = (TextView)view.findViewById(R.id.wifi_ap_item_subtitle);
                subtitleView.setSelected(true);
                bottomBorder = view.findViewById(R.id.wifi_ap_item_bottom_border);
                bottomFullBorder = view.findViewById(R.id.wifi_ap_item_bottom_full_border);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        outerFragment().onListItemClick(item);
                    }
                });
            }
        }

        class ApWarningViewHolder extends RecyclerView.ViewHolder {
            public TextView textView = null;

            public ApWarningViewHolder(View view) {
                super(view);

                textView = (TextView)view.findViewById(R.id.wifi_ap_warning_item_text);
            }
        }

        /**
         * An unrecognized view type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType == WARNING_ITEM) {
                viewHolder = new WarningViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_warning_item, parent, false)
                );
            } else if(viewType == USAGE_ITEM) {
                viewHolder = new UsageViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_usage_item, parent, false)
                );
            } else if(viewType == TITLE_ITEM) {
                viewHolder = new TitleViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_title_item, parent, false)
                );
            } else if(viewType == AP_ITEM) {
                viewHolder = new ApViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_ap_item, parent, false)
                );
            } else if(viewType == AP_WARNING_ITEM) {
                viewHolder = new ApWarningViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_ap_warning_item, parent, false)
                );
            } else if(viewType == MAP_ITEM) {
                viewHolder = new MapViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_map_item, parent, false)
                );
            } else if(viewType == NOTICE_ITEM) {
                viewHolder = new NoticeViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.wifi_notice_item, parent, false)
                );
            }

            return viewHolder;
        }
    }

    /**
     * Otto subscriber on UsageBus, registered only while Running. The state check also ignores
     * events delivered outside Running.
     */
    @com.squareup.otto.Subscribe
    public void onDataUsageEvent(UsageBus.UsageChangedEvent event) {
        if(getRunState() != RunState.Running) {
            return;
        }

        updateDataUsage();
    }
}
