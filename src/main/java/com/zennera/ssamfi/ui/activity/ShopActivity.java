/*
 * Shows a paged list of shops near the device's current location, gated on location permission,
 * the location service being on, a location fix and the user being able to use the service. The
 * flow is as follows. loadShops checks each gate in turn and either shows a warning or starts an
 * asynchronous step. The fused location callback stores the first fix and calls loadShops again.
 * requestShopList sends lat, lng and page, and onShopListLoaded appends each page and hands the
 * list to the ShopListFragment. The shops list, the selected index and the last location are
 * shared across callbacks under their own locks. onPause stops the receiver, requests, timer and
 * location updates, and onResume restarts them.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetShopListRequest;
import com.zennera.ssamfi.api.ShopListModel;
import com.zennera.ssamfi.api.ShopSummary;
import com.zennera.ssamfi.api.ShopThumbRequest;
import com.zennera.ssamfi.config.RemoteConfig;
import com.zennera.ssamfi.data.fragment.BaseFragment;
import com.zennera.ssamfi.data.fragment.ShopListFragment;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.ui.ctrl.WarningView;
import com.zennera.ssamfi.user.ShopPrefs;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ShopActivity extends BaseActivity implements ShopListFragment.OnShopListListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Wait, in milliseconds, that startLocationTimer allows for a location fix before the retry
     * dialog appears; with 5000 the dialog shows after five seconds without a fix.
     */
    public static int locationTimeoutMs = 5000;

    /**
     * switchViewMode builds a fragment only for List, and initViews selects List; None means no
     * mode has been chosen yet.
     */
    public enum ViewMode {
        None,
        List,
        Map,
    }

    private View listContainer = null;
    private WarningView warningView = null;

    /**
     * Holds every page received since the last fresh load: loadShops clears it, and onLoadMore
     * appends to it, so buildShopParams derives the next page number from its size.
     */
    private List<ShopSummary> shops = new ArrayList<>();
    private Object shopsLock = new Object();

    /**
     * Position in shops of the shop whose detail was opened, or -1 for none; onResume uses it to
     * choose between a full reload and refreshing that one entry.
     */
    private int selectedIndex = -1;
    private Object selectedLock = new Object();

    private ViewMode viewMode = ViewMode.None;
    private Object viewModeLock = new Object();

    private ProviderChangeReceiver providerReceiver = null;

    private GoogleApiClient apiClient = null;
    private LocationRequest locationRequest = null;

    /**
     * Written only by the location callback and never reset here, so once a fix exists loadShops
     * skips every location step on later loads.
     */
    private Location lastLocation = null;
    private Object locationLock = new Object();

    /**
     * Kept so a new list or detail request can cancel the one still pending, and so onPause can
     * cancel both.
     */
    private GetShopListRequest shopListRequest = null;
    private ShopThumbRequest shopDetailRequest = null;

    private AlertDialog retryDialog = null;
    private CountDownTimer locationTimer = null;

    private FusedLocationProviderClient locationClient = null;
    /**
     * The first non-null fix ends the wait: it cancels the timeout, stops further updates so one
     * fix is used per request, closes both dialogs, stores the fix and re-enters loadShops, which
     * now passes the location gate.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            try {
                Location location = result.getLastLocation();
                if ( location == null ) {
                    return;
                }
                // Java monitors are reentrant, so holding locationLock here does not block the
                // getLastLocation call made inside loadShops on the same thread.
                synchronized( locationLock ) {
                    cancelLocationTimer();
                    removeLocationUpdates();
                    dismissRetryDialog();
                    dismissLoadingDialog();
                    lastLocation = location;
                    loadShops();
                }
            } catch( Exception e ) {
            }
        }
    };

    @Override
    protected boolean isBannerEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_activity;
    }

    /* 현재 목록 프래그먼트 */
    private BaseFragment getShopFragment() throws Exception {
        // Returns whatever fragment sits in the container; callers test for ShopListFragment and
        // catch the exceptions this can throw, such as a failed cast.
        return (BaseFragment)this.getSupportFragmentManager().findFragmentById(R.id.shop_fragment_container);
    }

    /**
     * The dialog is only hidden, not cleared, so showLocationRetryDialog can show the same
     * instance again.
     */
    private void dismissRetryDialog() {
        if ( retryDialog != null ) {
            if ( retryDialog.isShowing() ) {
                retryDialog.dismiss();
            }
        }
    }

    /**
     * Opposite of showWarningView, so exactly one of the list and the warning is visible after
     * either call.
     */
    private void showListContainer() {
        if ( listContainer.getVisibility() != View.VISIBLE ) {
            listContainer.setVisibility(View.VISIBLE);
        }
        if ( warningView.getVisibility() != View.GONE ) {
            warningView.setVisibility(View.GONE);
        }
    }

    // 위치 정보 클라이언트 초기화
    private void startLocationClient() {
        // Builds the client and the request lazily, once each. A client that is not connected
        // connects and continues in onConnected, while a connected one requests updates at once.
        // onResume only reconnects an existing client, so the first client is created through
        // loadShops.
        if ( apiClient == null ) {
            apiClient = new GoogleApiClient.Builder(ShopActivity.this)
                    .addApi(LocationServices.API)
                        .addConnectionCallbacks(ShopActivity.this)
                        .addOnConnectionFailedListener(ShopActivity.this)
                        .build();
        }
        if ( locationRequest == null ) {
            // Because the callback removes updates after the first fix, these 7000 ms and 3000 ms
            // intervals matter only while a fix is still awaited.
            locationRequest = new LocationRequest()
                    .setInterval(7000L) // millisecond
                    .setFastestInterval(3000L)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        if ( apiClient != null && !apiClient.isConnected() ) {
            showLoadingDialog();
            apiClient.connect(); // result in onConnected()
        } else if ( apiClient != null && apiClient.isConnected() ) {
            requestLocationUpdates(); // result in onLocationResult()
        }
    }

    /**
     * Switching from None to List creates the first ShopListFragment while shops is still empty.
     */
    private void initViews() {
        listContainer = findViewById(R.id.shop_fragment_container);
        warningView = (WarningView)findViewById(R.id.shop_warning_view);
        warningView.setIconResource(R.drawable.loading_shop_icon);
        switchViewMode(ViewMode.List, 0); // 항상 목록 기반
    }

    // 퍼미션 설정이 필요한 경우 표시
    private void showPermissionWarning() {
        // Tapping the warning asks for location permission again; clearing the refresh text leaves
        // no refresh label on this warning.
        warningView.setTitle(getString(R.string.location_permission_warning_message));
        warningView.setRefreshText(null);
        warningView.setSubtitleTranslated(
            R.string.location_permission_warning_message_with_retry);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestLocationPermission(ShopActivity.this);
            }
        });
        showWarningView();
    }

    // 위치 서비스 on/off 설정이 필요한 경우 표시
    private void showLocationServiceWarning() {
        // Tapping opens the location settings; turning the service on there fires
        // ProviderChangeReceiver, which reloads the list.
        warningView.setTitle(getString(R.string.location_service_warning_message));
        warningView.setRefreshText(null);
        warningView.setSubtitleTranslated(
            R.string.location_service_warning_message_with_retry);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationSettings();
            }
        });
        showWarningView();
    }

    // 목록 대신 경고 화면 표시
    private void showWarningView() {
        // Visibility is changed only when it differs, so repeated calls do no redundant view work.
        if ( listContainer.getVisibility() != View.GONE ) {
            listContainer.setVisibility(View.GONE);
        }
        if ( warningView.getVisibility() != View.VISIBLE ) {
            warningView.setVisibility(View.VISIBLE);
        }
    }

    // 위치 서비스 실패시 표시
    private void showLocationRetryDialog() {
        // Built once with the app theme and then reused. It is not cancelable, so the user must
        // pick a button: yes calls broadcastLocationGranted(true) when permission is held and
        // otherwise asks for permission, and no only closes the dialog.
        if ( retryDialog == null ) {
            Context dialogContext = new ContextThemeWrapper(
                    ShopActivity.this, R.style.Theme_SsamFi);
            retryDialog = new AlertDialog.Builder(dialogContext)
                    .setMessage(R.string.location_scan_fail_retry_message)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if ( PermissionHelper.hasLocationPermission(ShopActivity.this) ) {
                                broadcastLocationGranted(true);
                            } else {
                                PermissionHelper.requestLocationPermission(ShopActivity.this);
                            }
                        }
                    })
                    .setCancelable(false).show();
        } else if ( !retryDialog.isShowing() ) {
            retryDialog.show();
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one runs. Ticks every 100 ms are ignored,
     * and only onFinish acts, hiding the loading dialog and offering a retry after
     * locationTimeoutMs. The location callback cancels it when a fix arrives first.
     */
    private void startLocationTimer() {
        cancelLocationTimer();
        locationTimer = new CountDownTimer(locationTimeoutMs, 100L) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
                dismissLoadingDialog();
                showLocationRetryDialog();
            }
        };
        locationTimer.start();
    }

    /**
     * The timeout starts before the request, so a request that never yields a fix still ends in
     * the retry dialog. Fixes are delivered on the looper of the calling thread.
     */
    private void requestLocationUpdates() throws SecurityException {
        showLocationScanToast();
        showLoadingDialog();
        startLocationTimer();
        try {
            locationClient.requestLocationUpdates(
                    locationRequest, locationCallback, Looper.myLooper());
        } catch ( NullPointerException e ) {
        }
    }

    /**
     * The null check stops a second registration when onResume runs again; onPause unregisters and
     * clears the field.
     */
    private void registerProviderReceiver() {
        if ( providerReceiver != null ) {
            return;
        }
        providerReceiver = new ProviderChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(providerReceiver, filter);
    }

    /**
     * Clearing the reference lets the next startLocationTimer begin from a fresh timer.
     */
    private void cancelLocationTimer() {
        if ( locationTimer != null ) {
            try {
                locationTimer.cancel();
            } catch ( Exception e ) {
            }
            locationTimer = null;
        }
    }

    /**
     * Any exception is swallowed, so this can be called from onPause even when no updates were
     * requested.
     */
    private void removeLocationUpdates() {
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch ( Exception e ) {
        }
    }

    /**
     * Safe to call twice because the field is nulled after unregistering.
     */
    private void unregisterProviderReceiver() {
        if ( providerReceiver == null ) {
            return;
        }
        unregisterReceiver(providerReceiver);
        providerReceiver = null;
    }

    /**
     * Does nothing when the mode is unchanged. For List, it builds a new fragment seeded with the
     * current shops, location, scroll position and this activity as listener, then replaces the
     * container's content.
     */
    private void switchViewMode(ViewMode mode, int scrollPosition) {
        synchronized( viewModeLock ) {
            if ( viewMode == mode ) {
                return;
            }
            viewMode = mode;
            if ( mode == ViewMode.None ) {
                return;
            }

            try {
                ShopListFragment nextFragment = null;
                if ( mode == ViewMode.List ) {
                    nextFragment = new ShopListFragment();
                    // Locks are nested here as viewModeLock then shopsLock; updateShop and the
                    // onResume task nest shopsLock then selectedLock.
                    synchronized( shopsLock ) {
                        nextFragment.setShopItems(shops);
                    }
                    try {
                        Location location = getLastLocation();
                        nextFragment.setUserLocation(location);
                    } catch ( Exception e ) {
                    }
                    nextFragment.setScrollPosition(scrollPosition);
                    nextFragment.setListener(this);
                }
                FragmentTransaction fmTransaction = getSupportFragmentManager().beginTransaction();
                fmTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fmTransaction.replace(R.id.shop_fragment_container, nextFragment);
                fmTransaction.commit();
            } catch ( Exception e ) {
            }
        }
    }

    /**
     * Replaces the selected entry only if the index is still in range and the ids match, so a
     * response for a shop no longer at that position is dropped. For example, with selectedIndex 3
     * and 10 shops, a response whose id equals shops[3]'s id replaces entry 3. In every case it
     * then hides the loading dialog and clears the selection.
     */
    protected void updateShop(ShopSummary shop) {
        synchronized(shopsLock) {
            try {
                int position = getSelectedIndex();
                if ( position >= 0 && position < shops.size() &&
                        shops.get(position).getId().equals(shop.getId()) ) {
                    shops.set(position, shop);
                    final BaseFragment fragment = getShopFragment();
                    if ( fragment instanceof ShopListFragment ) {
                        ((ShopListFragment)fragment).setShopItems(shops);
                        ((ShopListFragment)fragment).updateEmptyState();
                    }
                }
            } catch ( Exception e ) {
            }
        }
        dismissLoadingDialog();
        setSelectedIndex(-1);
    }

    /**
     * Appends the page instead of replacing the list; fresh loads clear shops beforehand in
     * loadShops. A null page array leaves both the list and the fragment unchanged, but the
     * loading dialog is still hidden.
     */
    protected void onShopListLoaded(ShopListModel model) {
        showListContainer();
        synchronized( shopsLock ) {
            JSONArray pageShops = model.getShops();
            if ( pageShops != null ) {
                // 한 페이지(20개)를 모두 받은 경우 더 불러올 수 있음
                boolean hasMore = pageShops.length() >= 20;
                // hasMore is computed before this loop, from the size of this page. A full page of 20
                // keeps hasMore true; a page of 7 sets it false. Entries that fail to parse are
                // skipped.
                for( int i = 0, len = pageShops.length(); i < len; i++ ) {
                    try {
                        shops.add(new ShopSummary(pageShops.getJSONObject(i)));
                    } catch ( Exception e ) {
                    }
                }
                // Tells the fragment whether the last page was reached, so it stops asking for
                // more, then hands it the full list.
                try {
                    final BaseFragment fragment = getShopFragment();
                    if ( fragment instanceof ShopListFragment ) {
                        ((ShopListFragment)fragment).setReachedEnd(!hasMore);
                        ((ShopListFragment)fragment).setShopItems(shops);
                        ((ShopListFragment)fragment).updateEmptyState();
                    }
                } catch ( Exception e ) {
                }
            }
        }

        dismissLoadingDialog();
    }

    /**
     * Opens the detail first and then records the index, so on return onResume refreshes just that
     * entry rather than reloading the list.
     */
    protected void onShopClicked(int index) {
        synchronized( shopsLock ) {
            if ( index < 0 || index >= shops.size() ) {
                return;
            }
        }
        try {
            final ShopSummary shop = shops.get(index);
            openShopDetailSimple(shop.getId(), shop.getName());
            setSelectedIndex(index);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for warning taps, provider changes and onResume.
     */
    protected void reloadShops() {
        loadShops();
    }

    /**
     * Nulling after cancel marks that no list request is pending.
     */
    protected void cancelShopListRequest() {
        if ( shopListRequest != null ) {
            shopListRequest.cancel();
            shopListRequest = null;
        }
    }

    protected void cancelShopDetailRequest() {
        if ( shopDetailRequest != null ) {
            shopDetailRequest.cancel();
            shopDetailRequest = null;
        }
    }

    /**
     * The gates run in this order: permission, location service, location fix, then whether the
     * service can be used, and the first failing gate stops the load. A missing fix requests
     * updates when the client is already connected and otherwise starts the client. Either way,
     * the callback later calls loadShops again.
     */
    protected void loadShops() {
        if ( !PermissionHelper.hasLocationPermission(ShopActivity.this) ) { // permission
            showPermissionWarning();
            return;
        }
        if ( !CommonUtils.isLocationEnabled(this) ) { // gps service
            showLocationServiceWarning();
            return;
        }
        if ( getLastLocation() == null ) {
            if ( apiClient != null && locationRequest != null && apiClient.isConnected() ) {
                requestLocationUpdates();
            } else {
                startLocationClient();
            }
            return;
        }
        if ( !UserPrefs.getInstance(this).canUseService() ) {
            initUser();
            return;
        }
        // Emptying the list makes buildShopParams ask for page 1, and makes requestShopList show
        // the loading dialog and reset the scroll.
        synchronized(shopsLock) {
            shops.clear();
        }
        requestShopList(UserPrefs.getInstance(this).getActiveId());
    }

    /**
     * When params cannot be built, for example without a location, the loading dialog is hidden
     * and no request is sent.
     */
    protected void requestShopList(String userToken) {
        Map<String, Object> params = null;
        try {
            params = buildShopParams();
        } catch ( Exception e ) {
            params = null;
            dismissLoadingDialog();
        }

        if ( params != null && params.size() > 0 ) {
            synchronized( shopsLock ) {
                // An empty list means a first page, so the dialog is shown and scrolling restarts
                // at the top. The location is passed to the fragment only when
                // getLastLocationFilter returns 2, and null otherwise.
                if ( shops.size() == 0 ) {
                    showLoadingDialog();
                    try {
                        final BaseFragment fragment = getShopFragment();
                        if ( fragment instanceof ShopListFragment ) {
                            ((ShopListFragment)fragment).setScrollPosition(0);
                            ((ShopListFragment)fragment).setUserLocation(
                                ShopPrefs.getLastLocationFilter(this) == 2 ? getLastLocation() : null);
                        }
                    } catch ( Exception e ) {
                    }
                }
            }
            // Cancelling both pending requests leaves this list request as the only one whose
            // callbacks can still arrive.
            cancelShopDetailRequest();
            cancelShopListRequest();

            shopListRequest = new GetShopListRequest(this, params);
            shopListRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
                @Override
                public void onSuccess(ApiObject response) {
                    onShopListLoaded((ShopListModel)response);
                }
            });
            shopListRequest.setErrorListener(new ApiRequest.ErrorCallback() {
                @Override
                public void onError(ApiException error) {
                    showNetworkError2(error);
                }
            });
            shopListRequest.execute();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Page numbers start at 1 and count full pages of 20 already held: 0 shops gives page 1 and 40
     * shops gives page 3. A missing location throws, and requestShopList catches it.
     */
    protected Map<String, Object> buildShopParams() throws Exception {
        try {
            Map<String, Object> query = new HashMap<>();
            Location location = getLastLocation();
            if ( location == null ) {
                throw new NullPointerException("location must not be null");
            }
            query.put("lng", location.getLongitude());
            query.put("lat", location.getLatitude());
            query.put("page", (shops.size() / 20) + 1);
            return query;
        } catch ( Exception e ) {
            throw e;
        }
    }

    /**
     * Any earlier detail request is cancelled first. Success goes to updateShop and failure to
     * onDetailError, and both hide the loading dialog and clear the selection.
     */
    protected void loadShopDetail(String shopId) {
        cancelShopDetailRequest();

        showLoadingDialog();

        shopDetailRequest = new ShopThumbRequest(ShopActivity.this, shopId);
        shopDetailRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(ApiObject response) {
                updateShop((ShopSummary)response);
            }
        });
        shopDetailRequest.setErrorListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                onDetailError(error);
            }
        });
        shopDetailRequest.execute();
    }

    protected void setSelectedIndex(int index) {
        synchronized (selectedLock) {
            selectedIndex = index;
        }
    }

    @Override
    public void onItemClick(int index) {
        onShopClicked(index);
    }

    /**
     * When the service cannot be used, this goes through the full loadShops gate chain, which also
     * clears the list. Otherwise it requests the next page without clearing.
     */
    @Override
    public void onLoadMore() {
        if ( !UserPrefs.getInstance(this).canUseService() ) {
            loadShops();
        } else {
            // load shops immediately.
            requestShopList(UserPrefs.getInstance(this).getActiveId());
        }
    }

    /**
     * Hides any dialog left open before starting a fresh load from page 1.
     */
    @Override
    public void onRefresh() {
        dismissLoadingDialog();
        loadShops();
    }

    /**
     * Read under locationLock so a fix written by the callback is seen consistently.
     */
    protected Location getLastLocation() {
        synchronized( locationLock ) {
            return lastLocation;
        }
    }

    /**
     * A code of -1 shows the generic retry text instead of the error's own message. A code of 404
     * gives the localized message, a newline and (code:404). Tapping the warning reloads the list.
     */
    @Override
    public void showNetworkError(ApiException error) {
        dismissLoadingDialog();
        String message = null;
        if ( error == null ) {
            message = String.format("%s\n(code:UNKNOWN ERROR)",
                    getString(R.string.http_net_error_retry2));
        } else {
            if ( error.getCode() == -1 ) {
                message = String.format("%s\n(code:%d)",
                        getString(R.string.http_net_error_retry2),
                        error.getCode());
            } else {
                message = String.format("%s\n(code:%d)",
                        error.getLocalizedMessage(), error.getCode());
            }
        }
        warningView.setTitle(R.string.http_net_error);
        warningView.setSubtitle(message);
        warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadShops();
            }
        });
        showWarningView();
    }

    protected int getSelectedIndex() {
        synchronized(selectedLock) {
            return selectedIndex;
        }
    }

    /**
     * Handles list request errors. It first removes the fragment's trailing loading item so a
     * failed load-more leaves no spinner, then shows a warning whose tap reloads. With a null
     * error the subtitle is empty.
     */
    protected void showNetworkError2(ApiException error) {
        dismissLoadingDialog();
        try {
            final BaseFragment fragment = getShopFragment();
            if ( fragment instanceof ShopListFragment ) {
                if ( ((ShopListFragment)fragment).hasLoadingItem() ) {
                    ((ShopListFragment)fragment).removeLoadingItem(true);
                }
            }
        } catch ( Exception e ) {
        }
        final String title;
        final String message;

        if ( error == null ) {
            title = getString(R.string.http_net_error_retry2);
            message = "";
        } else {
            if ( error.getCode() == -1 ) {
                title = getString(R.string.http_net_error_retry2);
                message = String.format("(code:%d)", error.getCode());
            } else {
                title = getString(R.string.http_net_error2);
                message = String.format("%s\n(code:%d)",
                        error.getLocalizedMessage(), error.getCode());
            }
        }
        warningView.setTitle(title);
        warningView.setSubtitle(message);
        warningView.setRefreshTextTranslated(R.string.http_net_error_refresh_title);
        warningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadShops();
            }
        });
        showWarningView();
    }

    /**
     * Clearing the selection makes the next onResume do a full reload instead of a detail refresh.
     */
    protected void onDetailError(ApiException error) {
        dismissLoadingDialog();
        setSelectedIndex(-1);
    }

    /**
     * Reacts only when location has just been turned on and no shop is selected; turning it off
     * changes nothing here.
     */
    protected void onLocationProviderChanged() {
        if ( CommonUtils.isLocationEnabled(this) ) {
            // location service enabled
            if ( getSelectedIndex() < 0 ) {
                reloadShops();
            }
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setTitle(R.string.shop_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * When isInterstitialReady reports true, the exit goes through finishAdIfNeeded; otherwise the
     * activity finishes directly.
     */
    @Override
    public void onBackPressed() {
        if ( isInterstitialReady() ) {
            finishAdIfNeeded();
        } else {
            finish();
        }
    }

    /**
     * Hides the dialog shown before connect(). Updates are requested only while there is no fix
     * and location is enabled; otherwise the next loadShops call continues the flow.
     */
    @Override
    public void onConnected(Bundle bundle) {
        dismissLoadingDialog();
        if ( getLastLocation() == null ) {
            try {
                if ( CommonUtils.isLocationEnabled(this) ) {
                    requestLocationUpdates();
                }
            } catch ( Exception e ) {
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * initViews runs first so the warning view exists, and locationClient is created here, before
     * onResume can request updates. Each ad step has its own try, so a missing config stops only
     * that step.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            startInterstitial(((SsamfiApplication)getApplication())
                    .getConnectionState().getScreenConfigs().getShopScreen());
        } catch ( Exception e ) {
        }
        try {
            RemoteConfig.ScreenConfigs screenConfigs = ((SsamfiApplication)getApplication())
                    .getConnectionState().getScreenConfigs();
            if ( screenConfigs.getShopScreen().isStatusEnabled() ) {
                loadInterstitialAd(screenConfigs.getShopScreen());
            }
        } catch ( Exception e ) {
        }
        try {
            scheduleAdView(((SsamfiApplication)getApplication())
                            .getTypeTenHandler().getShop(),
                    (ViewGroup)findViewById(R.id.banner_ad_container), null);
        } catch ( Exception e ) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == android.R.id.home ) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tears down everything onResume or loadShops may have started. selectedIndex is kept, so
     * onResume can refresh the opened shop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterProviderReceiver();
        cancelShopListRequest();
        cancelShopDetailRequest();
        cancelLocationTimer();
        removeLocationUpdates();
        dismissRetryDialog();
        dismissLoadingDialog();
        if ( apiClient != null && apiClient.isConnected() ) {
            apiClient.disconnect();
        }
    }

    /**
     * Re-registers the receiver and reconnects only a client that already exists. After 100 ms it
     * either reloads the whole list when nothing is selected, or reloads the detail of the
     * selected shop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerProviderReceiver();
        if ( apiClient != null && !apiClient.isConnected() ) {
            startLocationClient();
        }
        if ( getSelectedIndex() == -1 ) {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    reloadShops();
                }
            }, 100L);
        } else {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    synchronized (shopsLock) {
                        int index = getSelectedIndex();
                        if ( index >= 0 ) {
                            try {
                                if ( index < shops.size() ) {
                                    loadShopDetail(shops.get(index).getId());
                                }
                            } catch ( Exception e ) {
                                setSelectedIndex(-1);
                            }
                        }
                    }
                }
            }, 100L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registered only for PROVIDERS_CHANGED_ACTION. A null action makes the string switch throw,
     * which the catch absorbs.
     */
    private class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        onLocationProviderChanged();
                        break;
                    default:
                        break;
                }
            } catch ( Exception e ) {
            }
        }
    }
}
