/*
 * Shows shops and public Wi-Fi spots as markers on a Google Map, loads them for the visible region
 * once the camera is zoomed in far enough, and lets the user filter shops by category and pick one
 * marker to see its details in a card. onCreate builds the marker icons and views and asks for the
 * map asynchronously; onMapReady wires the camera, marker and click listeners. Each camera stop at
 * zoom 15 or more calls refreshVisibleBounds, which may start a GetMapApsRequest on a background
 * executor; its result comes back through onShopDataLoaded, which adds and prunes markers under
 * markerLock. A GoogleApiClient connection, opened and closed with onStart and onStop, drives the
 * first camera position from the last known location or from a single location update. The marker
 * maps, selectedMarker and loadedBounds are shared by the camera, loading and selection paths.
 */
package com.zennera.ssamfi.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.GetMapApsRequest;
import com.zennera.ssamfi.api.PartnerInfo;
import com.zennera.ssamfi.api.PublicWifiPlace;
import com.zennera.ssamfi.api.ShopSummary;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.Logger;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.user.SyncPrefs;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MapActivity2 extends BaseActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnCameraIdleListener,
		GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationButtonClickListener {

    public static final String TAG2 = MapActivity2.class.getSimpleName();

    /**
     * Maps a shop category code to its position in the category spinner, using the order of the
     * analytics labels in setupCategorySpinner: 20 gives 1 (cafe), 10 gives 2 (food), 40 gives 3
     * (beauty), 30 gives 4 (pub), 60 gives 5 (fashion), 50 gives 6 (leisure), 99 gives 7 (etc).
     * Any other code gives 0, the "all" position, which isCategoryVisible never matches as a
     * category of its own.
     */
    private static int getMarkerCategoryIndex(int code) {
        switch (code) {
            case 10: return 2;
            case 20: return 1;
            case 30: return 4;
            case 40: return 3;
            case 50: return 6;
            case 60: return 5;
            case 99: return 7;
            default: return 0;
        }
    }

    /**
     * Static icon pairs shared by every instance and filled in onCreate; index 0 is the unselected
     * icon and index 1 the selected one, as read by getMarkerIcon and onMarkerClick.
     */
    private static BitmapDescriptor[] wifiMarkerIcons = null;
    private static BitmapDescriptor[] foodMarkerIcons = null; // 10
    private static BitmapDescriptor[] cafeMarkerIcons = null; // 20
    private static BitmapDescriptor[] pubMarkerIcons = null; // 30
    private static BitmapDescriptor[] beautyMarkerIcons = null; // 40
    private static BitmapDescriptor[] leisureMarkerIcons = null; // 50
    private static BitmapDescriptor[] fashionMarkerIcons = null; // 60
    private static BitmapDescriptor[] etcMarkerIcons = null; // 99

    /**
     * Picks the icon pair by category code and then the selected or unselected entry; a code
     * outside the seven listed cases returns null. The arrays must have been filled by onCreate
     * before this runs.
     */
    private static BitmapDescriptor getMarkerIcon(int code, boolean selected) {
        BitmapDescriptor ret = null;
        switch (code) {
            case 10:
                ret = foodMarkerIcons[selected ? 1 : 0];
                break;
            case 20:
                ret = cafeMarkerIcons[selected ? 1 : 0];
                break;
            case 30:
                ret = pubMarkerIcons[selected ? 1 : 0];
                break;
            case 40:
                ret = beautyMarkerIcons[selected ? 1 : 0];
                break;
            case 50:
                ret = leisureMarkerIcons[selected ? 1 : 0];
                break;
            case 60:
                ret = fashionMarkerIcons[selected ? 1 : 0];
                break;
            case 99:
                ret = etcMarkerIcons[selected ? 1 : 0];
                break;
        }
        return ret;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_activity;
    }

    /**
     * Its connection state gates starting and stopping location updates; it is built once in
     * setupViews and connected or disconnected in onStart, onStop and broadcastLocationGranted.
     */
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient fusedLocationClient = null;

    /**
     * Region currently on screen, refreshed on each qualifying camera stop.
     */
    private LatLngBounds visibleBounds;
    /**
     * Region the last map data request covered; markers outside it are pruned, and null forces the
     * next refresh to reload, set so by onMapDataError and onStop.
     */
    private LatLngBounds loadedBounds;

    /**
     * Takes a single fix: updates are stopped on the first result while the client is connected,
     * then the camera flies to it.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (googleApiClient.isConnected()) {
                stopLocationUpdates();
            }
            lastLocation = locationResult.getLastLocation();
            moveCameraToLastLocation();
        }
    };

    private Button myLocationButton;
    private GoogleMap googleMap = null;
    /**
     * Guards the two marker maps and selectedMarker across data loading, visibility changes,
     * selection and teardown.
     */
    private final Object markerLock = new Object();

    private Location lastLocation = null;
    private Marker selectedMarker = null;
    /**
     * Marker to the shop it shows; insertion order kept, and a marker's presence here is how a tap
     * is recognized as a shop tap.
     */
    private LinkedHashMap<Marker, ShopSummary> shopMarkers = new LinkedHashMap<>();
    private LinkedHashMap<Marker, PublicWifiPlace> wifiMarkers = new LinkedHashMap<>();

    /**
     * Zoom at the previous camera stop; the start value of -1 lies below 15, so the first stop at
     * zoom 15 or more counts as zooming in.
     */
    private float lastZoom = -1.0f;
    private Spinner categorySpinner = null;

    private CategoryAdapter<CharSequence> categoryAdapter = null;

    private ShopThumbCard thumbCard = null;

    private View zoomWarningView = null;

    /**
     * The one in-flight data request, cancelled before a newer one starts and on stop.
     */
    private GetMapApsRequest currentMapTask = null;

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    /**
     * Reloads only when the new visible region is not inside the region already loaded, tested by
     * its northeast and southwest corners. Example: after loading region A, a small pan that stays
     * inside A does nothing; zooming out so a corner leaves A makes the current visible region the
     * new loadedBounds and requests it. If the user may not yet use the service, initUser runs
     * instead of the request.
     */
    private void refreshVisibleBounds() {
        if (googleMap == null) return;
        visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        final LatLng northEast = visibleBounds.northeast;
        final LatLng southWest = visibleBounds.southwest;
        final boolean needReload = loadedBounds == null
                || !loadedBounds.contains(northEast)
                || !loadedBounds.contains(southWest);
        if (!needReload) return;
        loadedBounds = visibleBounds;
        if (!UserPrefs.getInstance(this).canUseService()) {
            initUser();
        } else {
            loadMapData(loadedBounds);
        }
    }

    /**
     * Adds one marker per shop not already present, matched by id, with its category icon and
     * visibility from the current spinner filter. Parsing or marker errors are caught per entry,
     * so a bad entry skips only itself. containsShop scans all existing shops, so each entry costs
     * time in proportion to the markers already shown.
     */
    private void addShopMarkers(JSONArray partners) {
        if (partners != null && partners.length() > 0) {
            final int count = partners.length();
            for (int i = 0; i < count; i++) {
                ShopSummary shop = null;
                try {
                    shop = new ShopSummary(partners.getJSONObject(i));
                    if (!containsShop(shop)) {
                        final LatLng coord = new LatLng(shop.getLatitude(), shop.getLongitude());
                        final Marker marker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(coord)
                                        .title(shop.getName())
                                        .snippet(shop.getAddress())
                                        .icon(getMarkerIcon(shop.getCategory1Code(), false)));
                        marker.setVisible(isCategoryVisible(shop.getCategory1Code()));
                        shopMarkers.put(marker, shop);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds markers only for Wi-Fi places whose status is 0 and whose index is not already present,
     * using the unselected Wi-Fi icon and a snippet of "by " plus the provider; only non-null
     * markers are stored.
     */
    private void addWifiMarkers(JSONArray pbs) {
        if (pbs != null && pbs.length() > 0) {
            final int count = pbs.length();
            for (int i = 0; i < count; i++) {
                PublicWifiPlace wifi = null;
                try {
                    wifi  = new PublicWifiPlace(pbs.getJSONObject(i));
                    if (wifi.getStatus() == 0 && !containsWifi(wifi)) {
                        final String name = wifi.getName();
                        final String snippet = "by " +wifi.getProvision();
                        final LatLng coord = new LatLng(wifi.getLatitude(), wifi.getLongitude());
                        final Marker marker = googleMap.addMarker(
                                new MarkerOptions()
                                        .position(coord)
                                        .title(name)
                                        .snippet(snippet)
                                        .icon(wifiMarkerIcons[0]));
                        if (marker != null) wifiMarkers.put(marker, wifi);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        }
    }

    /**
     * When location is off, offers to open the system location settings; request code 9001 is the
     * one onActivityResult checks for.
     */
    private void showGpsWarning() {
        final boolean enabled = CommonUtils.isLocationEnabled(this);
        if (!enabled) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.map_gps_warning_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(
                                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    9001);
                        }
                    })
                    .show();
        }
    }

    /**
     * Drops the selection and hides the card if the selected marker left loadedBounds, then
     * removes every shop and Wi-Fi marker outside it, both from the map and from its map entry.
     * Removal goes through the iterator so the maps can be changed while being walked. When
     * loadedBounds is null, the first contains call throws and the catch below ends the pass.
     */
    private void removeOutOfBoundsMarkers() {
        try {
            if (selectedMarker != null) {
                if (!loadedBounds.contains(selectedMarker.getPosition())) {
                    selectedMarker = null;
                    if (thumbCard != null) thumbCard.hide();
                }
            }

            Iterator<Marker> iter = shopMarkers.keySet().iterator();
            while (iter.hasNext()) {
                final Marker marker = iter.next();
                if (!loadedBounds.contains(marker.getPosition())) {
                    marker.remove();
                    iter.remove();
                }
            }

            iter = wifiMarkers.keySet().iterator();
            while (iter.hasNext()) {
                final Marker marker = iter.next();
                if (!loadedBounds.contains(marker.getPosition())) {
                    marker.remove();
                    iter.remove();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void hideZoomWarning() {
        if (zoomWarningView != null && zoomWarningView.getVisibility() == View.VISIBLE) {
            zoomWarningView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns off rotation, tilt, the map toolbar and the built-in my-location button, since the
     * layout has its own button, and routes camera, marker, map-click and info-window events to
     * this activity. setMyLocationEnabled throws SecurityException without location permission,
     * which is why callers catch it or call this after a grant.
     */
    private void setupMap() throws SecurityException {
        if (googleMap != null) {
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setTiltGesturesEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setOnMyLocationButtonClickListener(this);
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraMoveListener(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Starts at zoom 6.5, below the loading threshold of 15, so no map data is requested until the
     * user or moveCameraToLastLocation zooms in.
     */
    private void moveCameraToDefault() {
        if (googleMap != null) {
            final LatLng target;
            if (lastLocation != null) {
                target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                // [36.0937672,127.8436981] 중심대한민국
                target = new LatLng(36.0937672,127.8436981);
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 6.5f));
        }
    }

    /**
     * The spinner sits in the toolbar from the base class. A selection records the position for
     * dropdown highlighting, reapplies the category filter to the markers, which does nothing
     * while the zoom warning shows, and logs an analytics event whose label follows the position
     * order used by getMarkerCategoryIndex.
     */
    private void setupCategorySpinner() {
        categorySpinner = (Spinner) toolbar.findViewById(R.id.map_toolbar_spinner);
        categoryAdapter = CategoryAdapter.create(this,
                R.array.map_toolbar_spinner_list, R.layout.map_spinner_item);
        categoryAdapter.setDropDownViewResource(R.layout.map_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
                setMarkersVisible(true);

                switch (position) {
                    case 0:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_all);
                        break;
                    case 1:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_cafe);
                        break;
                    case 2:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_food);
                        break;
                    case 3:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_beauty);
                        break;
                    case 4:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_pub);
                        break;
                    case 5:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_fashion);
                        break;
                    case 6:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_leisure);
                        break;
                    case 7:
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_category_action,
                                R.string.ga_v2_map_category_action_etc);
                        break;
                }
            }
        });
    }

    /**
     * Order matters: thumbCard and zoomWarningView must exist before resetSelection, which hides
     * the card, shows the zoom warning and clears the selection. The map is requested
     * asynchronously and set up in onMapReady. The location request asks for high-accuracy fixes
     * every 10 seconds, no faster than every 5.
     */
    private void setupViews() {
        // thumbnailCard
        thumbCard = new ShopThumbCard();
        thumbCard.hide();

        // zoomWarning
        zoomWarningView = findViewById(R.id.map_zoom_warning);

        // google map
        if (googleMap == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        }

        // google api client
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (locationRequest == null) {
            locationRequest = new LocationRequest()
                    .setInterval(10000)
                    .setFastestInterval(5000)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        if (googleApiClient != null) {
            if (!googleApiClient.isConnected()) googleApiClient.connect();
        }

        resetSelection();

        // my_location_button
        myLocationButton = (Button) findViewById(R.id.btn_my_location);
        // Without permission this only asks for it and returns; with it, it warns when location is
        // off and, if the client is connected, starts updates whose first fix moves the camera. A
        // SecurityException from the permission check or request is swallowed, leaving the camera
        // where it is.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final boolean hasLocationPermission = PermissionHelper.hasLocationPermission(MapActivity2.this);
                if (!hasLocationPermission) {
                    PermissionHelper.requestLocationPermission(MapActivity2.this);
                    return;
                }
                // GPS
                showGpsWarning();
                // Location Update
                if (googleApiClient == null || locationRequest == null) return;
                if (googleApiClient.isConnected()) {
                    try {
                        checkLocationPermission();
                        startLocationUpdates();
                    } catch (SecurityException err) { }
                }
            }
        });

        // AD
        try {
            // Failures while scheduling the banner ad are ignored so they cannot stop the map
            // screen from opening.
            final SsamfiApplication application = (SsamfiApplication) getApplication();
            scheduleAdView(application.getTypeTenHandler().getShop(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception err) { }
    }

    /**
     * Linear scan over the shown shops comparing ids; used to skip duplicates when overlapping
     * regions are loaded.
     */
    private boolean containsShop(ShopSummary shop) {
        for (final ShopSummary item : shopMarkers.values()) {
            if (item.getId() == shop.getId()) return true;
        }
        return false;
    }

    /**
     * Same duplicate check for Wi-Fi places, keyed by index.
     */
    private boolean containsWifi(PublicWifiPlace wifi) {
        for (final PublicWifiPlace pb : wifiMarkers.values()) {
            if (pb.getIndex() == wifi.getIndex()) return true;
        }
        return false;
    }

    /**
     * Position 0 shows every category; otherwise the shop's code must map to the selected
     * position. Example: code 30 maps to 4, so it is visible only with position 0 or 4 selected.
     */
    private boolean isCategoryVisible(int code) {
        final int index = categorySpinner.getSelectedItemPosition();
        return (index == 0) || (index == getMarkerCategoryIndex(code));
    }

    /**
     * The warning's visibility doubles as the "zoomed out below 15" state, which keeps
     * setMarkersVisible from showing markers.
     */
    private boolean isZoomWarningShown() {
        return (zoomWarningView != null) && (zoomWarningView.getVisibility() == View.VISIBLE);
    }

    // UI
    private void resetSelection() {
        // Puts the screen in its zoomed-out state: card hidden, zoom warning shown and selection
        // cleared through onMarkerClick(null), which also restores the previous marker's
        // unselected icon.
        if (thumbCard != null) thumbCard.hide();
        if (zoomWarningView != null && zoomWarningView.getVisibility() != View.VISIBLE) {
            zoomWarningView.setVisibility(View.VISIBLE);
        }
        onMarkerClick(null);
    }

    // Location Update
    private void startLocationUpdates() throws SecurityException {
        // Callbacks arrive on the calling thread's looper; callers run on the main thread. Throws
        // SecurityException without location permission.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Hiding affects all markers; showing applies the category filter to shops but shows every
     * Wi-Fi marker, and is skipped while the zoom warning is up. If the selected shop is filtered
     * out, its card is hidden while selectedMarker stays set.
     */
    private void setMarkersVisible(boolean visible) {
        synchronized (markerLock) {
            if (visible && isZoomWarningShown()) return;
            for (final Map.Entry<Marker, ShopSummary> entry : shopMarkers.entrySet()) {
                entry.getKey().setVisible(visible
                        ? isCategoryVisible(entry.getValue().getCategory1Code())
                        : false);
            }
            for (final Marker marker : wifiMarkers.keySet()) {
                marker.setVisible(visible);
            }
            if (visible) {
                if (selectedMarker != null) {
                    final ShopSummary shop = shopMarkers.get(selectedMarker);
                    if (shop != null) {
                        if (!isCategoryVisible(shop.getCategory1Code())
                                && thumbCard != null) {
                            thumbCard.hide();
                        }
                    }
                }
            }
        }
    }

    /**
     * Animates to zoom 15, the loading threshold, so the resulting camera stop loads data around
     * the user.
     */
    private void moveCameraToLastLocation() {
        if (googleMap != null && lastLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15.0f));
        }
    }

    /**
     * Finishes the user initialization begun in refreshVisibleBounds by loading the pending
     * region; with no loadedBounds, loadMapData returns at once.
     */
    @Override
    protected void initSdks() {
        dismissLoadingDialog();
        loadMapData(loadedBounds);
    }

    /**
     * Applies the response after a 10 ms delay: add new shops and Wi-Fi places, then prune those
     * outside loadedBounds, all under markerLock so selection and visibility changes cannot
     * interleave.
     */
    protected void onShopDataLoaded(final PartnerInfo info) {
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                synchronized (markerLock) {
                    addShopMarkers(info.getPartners());
                    addWifiMarkers(info.getPbs());
                    removeOutOfBoundsMarkers();
                }
            }
        }, 10L);
    }

    /**
     * Clearing loadedBounds makes the next camera stop at zoom 15 or more request the same region
     * again.
     */
    protected void onMapDataError(ApiException err) {
        loadedBounds = null;
    }

    protected void cancelMapTask() {
        if (currentMapTask != null) {
            currentMapTask.cancel();
            currentMapTask = null;
        }
    }

    /**
     * Runs the request setup on the Bolts background executor, first cancelling any older request.
     * The request carries the bounds, the last AP update time from SyncPrefs and the active user
     * id; success arrives as a PartnerInfo through onShopDataLoaded, failure through
     * onMapDataError. A null bounds is ignored.
     */
    protected void loadMapData(final LatLngBounds bounds) {
        if (bounds == null) return;
        Task.forResult(null).onSuccessTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                cancelMapTask();
                currentMapTask = new GetMapApsRequest(MapActivity2.this, bounds,
                        SyncPrefs.getLastApUpdatedAt(MapActivity2.this),
                        UserPrefs.getInstance(MapActivity2.this).getActiveId());
                currentMapTask.setSuccessListener(new ApiRequest.SuccessCallback() {
                    @Override
                    public void onSuccess(ApiObject object) {
                        onShopDataLoaded((PartnerInfo) object);
                    }
                });
                currentMapTask.setErrorListener(new ApiRequest.ErrorCallback() {
                    @Override
                    public void onError(ApiException err) {
                        onMapDataError(err);
                    }
                });
                currentMapTask.execute();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // ACTIVITY EVENTS
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the return from the location settings screen opened by showGpsWarning.
        switch (requestCode) {
            case 9001: // GPS Settings
                CommonUtils.isLocationEnabled(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map's default my-location button handling run.
        return false;
    }

    /**
     * Zoom 15 is the threshold: crossing below it resets the selection, shows the warning and
     * hides markers; crossing to it or above hides the warning and shows markers. Example:
     * lastZoom 14.2 and zoom 15.0 take the second branch. Every stop at 15 or more then checks
     * whether the region needs loading. A first stop below 15 takes neither branch, as lastZoom
     * starts at -1.
     */
    @Override
    public void onCameraIdle() {
        final LatLng target = googleMap.getCameraPosition().target;
        final float zoom = googleMap.getCameraPosition().zoom;
        try {
            if (lastZoom >= 15.0f && zoom < 15.0f) {
                resetSelection();
                setMarkersVisible(false);
            } else if (lastZoom < 15.0f && zoom >= 15.0f) {
                hideZoomWarning();
                setMarkersVisible(true);
            }
            lastZoom = zoom;
            if (zoom >= 15.0f) {
                refreshVisibleBounds();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) { }
    @Override
    public void onCameraMove() { }

    @Override
    public void onConnectionFailed(ConnectionResult connResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * With permission, uses the last known location: the camera first jumps to it at zoom 6.5 and
     * then animates to zoom 15; when no location is known, the camera stays at the country center
     * and a single update is requested, whose callback moves the camera. Without permission, only
     * the default center is shown. Exceptions here are ignored.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG2, "onConnected");

        try {
            if (PermissionHelper.hasLocationPermission(this)) {
                fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        lastLocation = location;
                        moveCameraToDefault();
                        if (lastLocation != null) moveCameraToLastLocation();
                        if (location == null) startLocationUpdates();
                    }
                });
            } else {
                moveCameraToDefault();
            }
        } catch (Exception err) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAppInt(R.string.ga_v2_map);

        // Must exist before setupViews and the lifecycle methods, which start and stop updates
        // through it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Set up before any markers are added, since isCategoryVisible reads the spinner position.
        setupCategorySpinner();

        // Icons must be loaded before markers are created or selected.
        wifiMarkerIcons = new BitmapDescriptor[2];
        wifiMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_public02_n);
        wifiMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_public02_p);

        foodMarkerIcons = new BitmapDescriptor[2];
        foodMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_food02_n);
        foodMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_food02_p);

        cafeMarkerIcons = new BitmapDescriptor[2];
        cafeMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_cafe02_n);
        cafeMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_cafe02_p);

        pubMarkerIcons = new BitmapDescriptor[2];
        pubMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_pub02_n);
        pubMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_pub02_p);

        beautyMarkerIcons = new BitmapDescriptor[2];
        beautyMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_beauty02_n);
        beautyMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_beauty02_p);

        leisureMarkerIcons = new BitmapDescriptor[2];
        leisureMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_leisure02_n);
        leisureMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_leisure02_p);

        fashionMarkerIcons = new BitmapDescriptor[2];
        fashionMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_fashion02_n);
        fashionMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_fashion02_p);

        etcMarkerIcons = new BitmapDescriptor[2];
        etcMarkerIcons[0] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_etc02_n);
        etcMarkerIcons[1] = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_etc02_p);

        // Views and the map request come first; checkPermissions comes last, so a later grant
        // finds the client and views ready.
        setupViews();
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // Clears the map and both marker maps under the lock so a posted load or a selection
        // cannot touch them halfway through teardown.
        synchronized (markerLock) {
            if (googleMap != null) {
                googleMap.clear();
                googleMap = null;
            }
            shopMarkers.clear();
            shopMarkers = null;
            wifiMarkers.clear();
            wifiMarkers = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMapClick(LatLng arg0) {
        onMarkerClick(null);
        if (thumbCard != null) thumbCard.hide();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (this.googleMap == null) {
            this.googleMap = googleMap;
            try {
                setupMap();
            } catch (SecurityException err) { }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        synchronized (markerLock) {
            try {
                ApiObject prevItem = null;
                if (selectedMarker != null) {
                    prevItem = shopMarkers.get(selectedMarker);
                    if (prevItem == null) prevItem = wifiMarkers.get(selectedMarker);
                }
                ApiObject nextItem = null;
                if (marker != null) {
                    nextItem = shopMarkers.get(marker);
                    if (nextItem == null) nextItem = wifiMarkers.get(marker);
                }
                // 1. deselect 대상 없거나, select 대상 없으면
                // 2. 동일한 대상을 또 누르면
                if (prevItem == null || nextItem == null) { }
                else if ((prevItem instanceof ShopSummary)
                    && (nextItem instanceof ShopSummary)) {
                    if (((ShopSummary) prevItem).getId() == ((ShopSummary) nextItem).getId()) return false;
                } else if ((prevItem instanceof PublicWifiPlace)
                        && (nextItem instanceof PublicWifiPlace)) {
                    if (((PublicWifiPlace) prevItem).getIndex() == ((PublicWifiPlace) nextItem).getIndex()) return false;
                }
                if (prevItem != null) {
                    if (prevItem instanceof ShopSummary) {
                        final int code = ((ShopSummary) prevItem).getCategory1Code();
                        selectedMarker.setIcon(getMarkerIcon(code, false));
                    } else {
                        selectedMarker.setIcon(wifiMarkerIcons[0]);
                    }
                }
                if (nextItem != null) {
                    if (nextItem instanceof ShopSummary) {
                        final int code = ((ShopSummary) nextItem).getCategory1Code();
                        marker.setIcon(getMarkerIcon(code, true));
                    } else {
                        marker.setIcon(wifiMarkerIcons[1]);
                    }
                    if (thumbCard != null) {
                        thumbCard.bind(nextItem);
                        thumbCard.show2();
                    }
                }
                // Stored even when the marker is null or belongs to neither map, so the next tap
                // finds nothing to unselect.
                selectedMarker = marker;
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            if (PermissionHelper.hasLocationPermission(this)) {
                startLocationUpdates();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        cancelMapTask();
        loadedBounds = null;
    }

    @Override
    protected void showNetworkError(ApiException err) {
        dismissLoadingDialog();
    }

    @Override
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);
        if (googleApiClient != null
                && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        if (granted) {
            setupMap();
            showGpsWarning();
        }
    }

    /**
     * Spinner adapter that keeps its own copy of the labels and highlights the selected entry in
     * the dropdown with a fixed color.
     */
    public static class CategoryAdapter<T> extends ArrayAdapter<CharSequence> {

        /**
         * Builds the adapter from a string-array resource and a layout used for the closed spinner
         * view.
         */
        public static CategoryAdapter<CharSequence> create(Context context,
                                                           int textArrayResId, int layoutResId) {
            CharSequence[] array = context.getResources().getTextArray(textArrayResId);
            return new CategoryAdapter<CharSequence>(context, layoutResId, array);
        }

        private List<CharSequence> items = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        /**
         * Position highlighted in the dropdown, updated by the spinner listener.
         */
        private int selectedPosition = 0;
        /**
         * Layout inflated for each dropdown row; setDropDownViewResource must set it before the
         * dropdown opens, as setupCategorySpinner does.
         */
        private int dropDownLayoutRes;

        public CategoryAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items.addAll(Arrays.asList(objects));
        }

        @Override
        public CharSequence getItem(int position) {
            return items.get(position);
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row each time, not reusing convertView, so a highlight color never
            // carries over to another position.
            View view = inflater.inflate(dropDownLayoutRes, null);
            TextView titleView = (TextView) view.findViewById(R.id.item_title);
            titleView.setText(getItem(position));
            if (position == selectedPosition) {
                // From Android M on, the color is read through ContextCompat; older versions use
                // the deprecated Resources call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    titleView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_color06));
                else titleView.setTextColor(context.getResources().getColor(R.color.ssamfi_color06));
            }
            return view;
        }

        @Override
        public void setDropDownViewResource(int resId) {
            this.dropDownLayoutRes = resId;
        }
    }

    /**
     * Detail card for the selected marker, bound to views in the activity layout. Shop and Wi-Fi
     * binds share the same views, so each bind sets the visibility of the views it uses.
     */
    class ShopThumbCard {

        /**
         * Item last bound; a click opens shop details only when it is a shop.
         */
        private ApiObject currentItem = null;

        private View container = null;
        private ImageView thumbImage = null;
        private View reviewContainer = null;
        private RatingBar ratingBar = null;
        private TextView ratingText = null;
        private TextView nameText = null;
        private TextView categoryText = null;
        private TextView hitCountText = null;
        private TextView addressText = null;
        private TextView couponInfoText = null;
        private View couponCountContainer = null;
        private TextView couponCountText = null;

        // RewardPoints
        private View pointContainer = null;
        private View pointIconContainer = null;
        private ImageView pointVisitIcon = null;
        private ImageView pointSnsIcon = null;
        private ImageView pointCouponShareIcon = null;
        private TextView pointNotice = null;
        private View premiumIcon = null;

        // Stamps
        private View stampCouponContainer = null;
        private View rouletteIcon = null;
        private View stampCardIcon = null;

        public ShopThumbCard() {
            container = findViewById(R.id.map_item_container);

            thumbImage = (ImageView) findViewById(R.id.shop_thumb_image);

            reviewContainer = findViewById(R.id.shop_thumb_review_container);
            ratingBar = (RatingBar) findViewById(R.id.shop_thumb_review_ratingbar);
            ratingText = (TextView) findViewById(R.id.shop_thumb_review_rating);

            nameText = (TextView) findViewById(R.id.shop_thumb_name);
            categoryText = (TextView) findViewById(R.id.shop_thumb_category);
            hitCountText = (TextView) findViewById(R.id.shop_thumb_hit_count);
            addressText = (TextView) findViewById(R.id.shop_thumb_address);
            couponInfoText = (TextView) findViewById(R.id.shop_thumb_coupon_info);

            couponCountContainer = findViewById(R.id.shop_thumb_coupon_count_container);
            couponCountText = (TextView) findViewById(R.id.shop_thumb_coupon_count);

            pointContainer = findViewById(R.id.shop_thumb_point_container);
            pointIconContainer = findViewById(R.id.shop_thumb_point_icon_container);
            pointVisitIcon = (ImageView) findViewById(R.id.shop_thumb_point_visit_icon);
            pointSnsIcon = (ImageView) findViewById(R.id.shop_thumb_point_sns_icon);
            pointCouponShareIcon = (ImageView) findViewById(R.id.shop_thumb_point_coupon_share_icon);

            pointNotice = (TextView) findViewById(R.id.shop_thumb_point_notice);
            premiumIcon = findViewById(R.id.shop_thumb_premium_icon);

            stampCouponContainer = findViewById(R.id.shop_thumb_stamp_coupon_container);
            rouletteIcon = findViewById(R.id.shop_thumb_roulette_icon);
            stampCardIcon = findViewById(R.id.shop_thumb_stamp_card_icon);

            // A click opens the shop detail screen and logs an analytics event; a tap on a Wi-Fi
            // card does nothing, and errors are ignored.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!(currentItem instanceof ShopSummary)) return;
                        MapActivity2.this.openShopDetailSimple(((ShopSummary) currentItem).getId(), ((ShopSummary) currentItem).getName());
                        applyAppSettings(R.string.ga_v2_map, R.string.ga_v2_map_widget_action,
                                R.string.ga_v2_map_widget_action_detail);
                    } catch (Exception err) { }
                }
            });
        }

        /**
         * Restores visibility, since bindWifi makes the address invisible.
         */
        private void setAddress(String address) {
            addressText.setText(address);
            if (addressText.getVisibility() != View.VISIBLE) addressText.setVisibility(View.VISIBLE);
        }

        private void setCategory(String name) {
            categoryText.setText(name);
        }

        /**
         * Hidden when zero; the text is zero-padded to two digits, for example 3 becomes "+03" and
         * 12 stays "+12".
         */
        private void setCouponCount(int count) {
            if (count == 0) {
                couponCountContainer.setVisibility(View.GONE);
            } else {
                couponCountContainer.setVisibility(View.VISIBLE);
            }
            couponCountText.setText(String.format("+%02d", count));
        }

        /**
         * Null or empty hides the line.
         */
        private void setCouponInfo(String info) {
            if (info == null || info.isEmpty()) {
                couponInfoText.setVisibility(View.GONE);
            } else {
                couponInfoText.setVisibility(View.VISIBLE);
            }
            couponInfoText.setText(info);
        }

        private void setHitCount(int count) {
            hitCountText.setText(String.valueOf(count));
            if (hitCountText.getVisibility() != View.VISIBLE) hitCountText.setVisibility(View.VISIBLE);
        }

        /**
         * Loads the image with Glide as a bitmap, showing the default background while loading and
         * on error, a 30% size thumbnail first, and no fade animation.
         */
        private void loadThumbnail(String url) {
            final com.bumptech.glide.BitmapRequestBuilder builder = Glide.with(MapActivity2.this)
                    .load(url)
                    .asBitmap();
            builder.error(R.drawable.shop_thumb_default_bg);
            builder.placeholder(R.drawable.shop_thumb_default_bg);
            builder.thumbnail(0.3f);
            builder.dontAnimate();
            builder.into(thumbImage);
        }

        /**
         * Reward points show only for shop type 3 with at least one nonzero status; otherwise the
         * premium icon, the point views and the notice are cleared. Each icon is first reset to
         * enabled and unselected because the card is reused; then status 0 disables it and status
         * 2 selects it, and any other value leaves it enabled and unselected.
         */
        private void updateRewardPoints(ShopSummary shop) {
            if (shop.getType() != 3
                    || (shop.getVisitStatus() == 0
                    && shop.getShareStatus() == 0
                    && shop.getCouponShareStatus() == 0)) {
                if (premiumIcon.getVisibility() != View.GONE) premiumIcon.setVisibility(View.GONE);
                if (pointContainer.getVisibility() != View.GONE) pointContainer.setVisibility(View.GONE);
                if (pointIconContainer.getVisibility() != View.GONE) pointIconContainer.setVisibility(View.GONE);
                pointNotice.setText(null);
                return;
            }
            if (premiumIcon.getVisibility() != View.VISIBLE) premiumIcon.setVisibility(View.VISIBLE);
            if (pointContainer.getVisibility() != View.VISIBLE) pointContainer.setVisibility(View.VISIBLE);
            if (pointIconContainer.getVisibility() != View.VISIBLE) pointIconContainer.setVisibility(View.VISIBLE);

            // Visit
            pointVisitIcon.setEnabled(true);
            pointVisitIcon.setSelected(false);
            if (shop.getVisitStatus() == 0) pointVisitIcon.setEnabled(false);
            else if (shop.getVisitStatus() == 2) pointVisitIcon.setSelected(true);
            // Share
            pointSnsIcon.setEnabled(true);
            pointSnsIcon.setSelected(false);
            if (shop.getShareStatus() == 0) pointSnsIcon.setEnabled(false);
            else if (shop.getShareStatus() == 2) pointSnsIcon.setSelected(true);
            // Voucher
            pointCouponShareIcon.setEnabled(true);
            pointCouponShareIcon.setSelected(false);
            if (shop.getCouponShareStatus() == 0) pointCouponShareIcon.setEnabled(false);
            else if (shop.getCouponShareStatus() == 2) pointCouponShareIcon.setSelected(true);
            pointNotice.setText(getString(R.string.ctrl_shop_thumb_reward_point_text, shop.getRewardPointValue()));
        }

        /**
         * The bar rounds any fraction to a half star while the text shows the raw value: 3.2 and
         * 3.7 both give 3.5, while 4.0 stays 4.0.
         */
        private void setRating(float rating) {
            ratingBar.setRating((int) rating < rating ? (int) rating + .5f : rating);
            ratingText.setText(String.valueOf(rating));
            if (reviewContainer.getVisibility() != View.VISIBLE) reviewContainer.setVisibility(View.VISIBLE);
        }

        private void setName(String name) {
            nameText.setText(name);
        }

        /**
         * Stamp icons show only for shop type 3 with a nonzero roulette or stamp card status; each
         * icon then shows only when its own status is nonzero.
         */
        private void updateStampIcons(ShopSummary shop) {
            if (shop.getType() != 3
                    || (shop.getRouletteStatus() == 0
                    && shop.getStampCardStatus() == 0)) {
                if (stampCouponContainer.getVisibility() != View.GONE) stampCouponContainer.setVisibility(View.GONE);
                return;
            }
            if (stampCouponContainer.getVisibility() != View.VISIBLE) stampCouponContainer.setVisibility(View.VISIBLE);
            // Stamp Roulette
            if (shop.getRouletteStatus() != 0) {
                if (rouletteIcon.getVisibility() != View.VISIBLE) rouletteIcon.setVisibility(View.VISIBLE);
            } else {
                if (rouletteIcon.getVisibility() != View.GONE) rouletteIcon.setVisibility(View.GONE);
            }
            // Stamp Card
            if (shop.getStampCardStatus() != 0) {
                if (stampCardIcon.getVisibility() != View.VISIBLE) stampCardIcon.setVisibility(View.VISIBLE);
            } else {
                if (stampCardIcon.getVisibility() != View.GONE) stampCardIcon.setVisibility(View.GONE);
            }
        }

        public void hide() {
            if (container.getVisibility() != View.GONE) container.setVisibility(View.GONE);
        }

        /**
         * Anything that is not a ShopSummary is treated as a PublicWifiPlace.
         */
        public void bind(ApiObject object) {
            currentItem = object;

            if (currentItem instanceof ShopSummary) {
                bindShop((ShopSummary) currentItem);
            } else {
                bindWifi((PublicWifiPlace) currentItem);
            }
        }

        /**
         * Each setter here also restores views that bindWifi may have hidden.
         */
        protected void bindShop(ShopSummary summary) {
            loadThumbnail(summary.getThumb());
            setRating((float) summary.getStar());
            setName(summary.getName());
            setCategory(summary.getCategoryView());
            setHitCount(summary.getHitCount());
            setAddress(summary.getAddress());
            setCouponInfo(summary.getCouponInfoTitle());
            setCouponCount(summary.getCouponCount());
            updateRewardPoints(summary);
            updateStampIcons(summary);
        }

        /**
         * Hides coupon and review views; address and hit count become invisible, keeping their
         * layout space. The image is a fixed Wi-Fi picture.
         */
        protected void bindWifi(PublicWifiPlace wifi) {
            if (couponInfoText.getVisibility() != View.GONE) couponInfoText.setVisibility(View.GONE);
            if (couponCountContainer.getVisibility() != View.GONE) couponCountContainer.setVisibility(View.GONE);
            if (reviewContainer.getVisibility() != View.GONE) reviewContainer.setVisibility(View.GONE);
            if (addressText.getVisibility() != View.INVISIBLE) addressText.setVisibility(View.INVISIBLE);
            if (hitCountText.getVisibility() != View.INVISIBLE) hitCountText.setVisibility(View.INVISIBLE);
            setName(wifi.getName());
            setCategory(wifi.getProvision());
            thumbImage.setImageResource(R.drawable.pb_wifi_thumb_img);
        }

        public void show2() {
            if (container.getVisibility() != View.VISIBLE) container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getInfoWindow returning null keeps the default window frame, and getInfoContents fills it
     * with the marker title only; the snippet set on markers is not shown.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {
            View view = getLayoutInflater().inflate(R.layout.map_marker_info_window, null);
            TextView title = (TextView) view.findViewById(R.id.map_marker_info_window_title);
            title.setText(marker.getTitle());
            return view;
        }
    }
}
