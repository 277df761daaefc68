/*
 * Shows one shop on a Google map and can move the camera to the user's own position. onCreate
 * reads the shop coordinates from the intent. The first onResume calls setupMap, which requests
 * the map asynchronously, and onMapReady then places the shop marker and centres on it at zoom 17.
 * The my-location button either asks for location permission or goes straight to
 * broadcastLocationGranted(true). That method either warns that location services are off or
 * starts fused location updates, and the first non-null fix stops the updates and animates the
 * camera to the user. The GoogleApiClient is built lazily and connected and disconnected with
 * onStart and onStop; location fixes come from the separate FusedLocationProviderClient.
 */
package com.zennera.ssamfi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.wifi.R;

/**
 * Its connection callbacks are empty, so the camera moves only on a fix delivered to
 * locationCallback or onLocationChanged.
 */
public class ShopMapActivity2 extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Built by whichever of connectApiClient or setupMap runs first, connected in onStart and
     * disconnected in onStop while it exists.
     */
    private GoogleApiClient apiClient = null;
    /**
     * Created only in connectApiClient, and startLocationUpdates passes it to the fused client.
     */
    private com.google.android.gms.location.LocationRequest locationRequest = null;
    private FusedLocationProviderClient locationClient = null;
    private
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location curLocation = locationResult.getLastLocation();
            if (curLocation != null) {
                // Updates are stopped before the camera moves, so only the first usable fix
                // recentres the map and later fixes do not pull the view back.
                stopLocationUpdates();
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(
                                curLocation.getLatitude(),
                                curLocation.getLongitude()
                        ), 17.0F));
            }
        }
    };

    /**
     * Stays null until onMapReady assigns it, and it is assigned only once.
     */
    private GoogleMap map = null;
    /**
     * Built in onCreate from the intent extras, or from the fallback coordinates when those extras
     * are absent.
     */
    private LatLng shopLocation = null;

    @Override
    protected int getLayoutId() {
        return R.layout.shop_map_activity2;
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        // If reading the name extra throws, the exception is swallowed and the bar keeps its
        // default title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            String name = getIntent().getStringExtra("EXTRA_SHOP_NAME");
            getSupportActionBar().setTitle(name);
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyAppInt(R.string.ga_v2_shop_map);

        // Created before any start or stop of updates, because both helpers call it.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // When the caller supplies no coordinates, these fallback values place the marker.
        double lat = getIntent().getDoubleExtra("EXTRA_SHOP_LAT", 36.0937672);
        double lng = getIntent().getDoubleExtra("EXTRA_SHOP_LNG", 127.8436981);
        shopLocation = new LatLng(lat, lng);

        // Without permission the client is not connected here, and location work waits until the
        // user taps the button.
        if (PermissionHelper.hasLocationPermission(this)) {
            connectApiClient();
        }
        // 내 위치 찾기
        View locationBtn = findViewById(R.id.btn_my_location);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is already held, the tap takes the same path as a newly granted
                // permission by calling broadcastLocationGranted(true) directly.
                if (!PermissionHelper.hasLocationPermission(ShopMapActivity2.this)) {
                    PermissionHelper.requestLocationPermission(ShopMapActivity2.this);
                } else {
                    broadcastLocationGranted(true);
                }
            }
        });

        // A failure while scheduling the banner ad is ignored, so the map screen still opens.
        try {
            scheduleAdView(((SsamfiApplication) getApplication()).getTypeTenHandler().getShop(),
                    (ViewGroup) findViewById(R.id.banner_ad_container), null);
        } catch (Exception e) {
            // not applied
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the callback before teardown, so a late fix cannot try to move the camera of
        // a destroyed activity.
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * Does the same as locationCallback: it takes one non-null fix, stops updates and animates to
     * it at zoom 17.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            stopLocationUpdates();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(
                            location.getLatitude(),
                            location.getLongitude()
                    ), 17.0F));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The guard keeps a repeated map callback from adding a second marker or resetting the
        // camera.
        if (map == null) {
            map = googleMap;
            UiSettings settings = map.getUiSettings();
            // The built-in my-location button is hidden because the layout's btn_my_location
            // button takes its place.
            settings.setMyLocationButtonEnabled(false);
            try {
                // Without location permission this throws SecurityException, and the map simply
                // shows no blue position dot.
                map.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                // ignore this
            }

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(shopLocation.latitude, shopLocation.longitude));
            // Category 0 matches no case in getMarkerIcon, so the default branch supplies the
            // enabled icon, wifilv_icon02_lv04.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(getMarkerIcon(0, true)));

            map.addMarker(markerOptions);

            CameraUpdate position = CameraUpdateFactory.newLatLngZoom(shopLocation, 17.0F);
            // moveCamera jumps without animation, so the map opens already centred on the shop.
            map.moveCamera(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The initialized flag limits setupMap to the first resume, so returning to the screen
        // does not request the map again.
        if (!initialized) {
            setupMap();
            initialized = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reconnects a client that onStop disconnected. Nothing happens before setupMap or
        // connectApiClient has built one.
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Requests the map only while map is still null. It also makes sure an API client exists and
     * is connecting.
     */
    private void setupMap() {
        if (map == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map_fragment);
            mapFragment.getMapAsync(this);
        }
        // A client built here has no connection listeners attached, and connectApiClient keeps
        // whatever client already exists instead of building another.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    @SuppressWarnings({"MissingPermission"})
    protected void broadcastLocationGranted(boolean granted) {
        super.broadcastLocationGranted(granted);
        if (granted) {
            connectApiClient();

            // 위치 서비스가 꺼져 있는 경우
            if (!CommonUtils.isLocationEnabled(this)) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.location_service_warning)
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ignore this
                                    }
                                })
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            openLocationSettings();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .show();
            } else {
                // Tells the user that a position search has started before the fix arrives
                // asynchronously.
                Toast.makeText(this, getResources().getString(R.string.location_scan_message), Toast.LENGTH_SHORT).show();

                try {
                    // Any exception from registering updates is ignored, so the camera just stays
                    // on the shop.
                    startLocationUpdates();
                } catch (Exception e) {
                    // ignore this
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // 단순 연결 시에는 현재 위치를 찾지 않는다.
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Creates the client with this activity as its listener. It also creates the request once:
     * high accuracy, a preferred interval of 7000 ms and updates no faster than every 3000 ms.
     */
    private void connectApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        if (locationRequest == null) {
            locationRequest = new com.google.android.gms.location.LocationRequest();
            locationRequest.setInterval(7000);
            locationRequest.setFastestInterval(3000);
            locationRequest.setPriority(
                    com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    /**
     * Looper.myLooper() delivers callbacks on the calling thread's looper, which here is the UI
     * thread. A NullPointerException from the call is swallowed, leaving no updates running.
     */
    private void startLocationUpdates() throws SecurityException {
        try {
            locationClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());
        } catch (NullPointerException e) {
            // ignore
        }
    }

    /**
     * Called after the first fix and again in onDestroy. Exceptions are ignored, so a second call
     * has no visible effect.
     */
    private void stopLocationUpdates() {
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Maps a category code (10, 20, 30, 40, 50 or 60) to its marker drawable, choosing the _p
     * variant when enabled and the _n variant otherwise. For example, (20, false) gives
     * map_marker_cafe02_n, and any other code gives one of the two wifilv icons.
     */
    private static int getMarkerIcon(int category, boolean enabled) {
        int id = 0;

        switch (category) {
            case 10: // food
                id = (enabled) ? R.drawable.map_marker_food02_p : R.drawable.map_marker_food02_n;
                break;
            case 20: // cafe
                id = (enabled) ? R.drawable.map_marker_cafe02_p : R.drawable.map_marker_cafe02_n;
                break;
            case 30: // pub
                id = (enabled) ? R.drawable.map_marker_pub02_p : R.drawable.map_marker_pub02_n;
                break;
            case 40: // beauty
                id = (enabled) ? R.drawable.map_marker_beauty02_p : R.drawable.map_marker_beauty02_n;
                break;
            case 50: // leisure
                id = (enabled) ? R.drawable.map_marker_leisure02_p : R.drawable.map_marker_leisure02_n;
                break;
            case 60: // fashion
                id = (enabled) ? R.drawable.map_marker_fashion02_p : R.drawable.map_marker_fashion02_n;
                break;
            default:
                id = (enabled) ? R.drawable.wifilv_icon02_lv04 : R.drawable.wifilv_icon03_lv04;
                break;
        }

        return id;
    }
}
