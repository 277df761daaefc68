/*
 * Tests the nearby shop list and provides helpers shared by the other shop and map tests. device
 * sets up ReplacementServer, location permissions, an enabled GPS provider and a guest id before
 * starting AppDriver. until polls the device, fix feeds a GPS location once the app has asked for
 * one, and texts collects the visible strings. Each test builds ShopActivity, supplies a fix and
 * waits for either the list or the empty page.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    private AppDriver driver;

    /** A registered user on a device with location on and permitted. */
    static AppDriver device() {
        // Permissions and provider state are set before AppDriver runs, so location already reads
        // as available at the app's first step.
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        UserPrefs.getInstance(app).setGuestId("G-shops");
        return new AppDriver().run(1000);
    }

    /** Runs the device until the condition holds, for at most 10 s. */
    static void until(AppDriver driver, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each 200 ms step, for at most 50 steps. On timeout the
        // method returns quietly and leaves the failure to the caller's assertion.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) driver.run(200);
    }

    /** The device's GPS gets a fix there once the app asks for one. */
    static void fix(AppDriver driver, double lat, double lng) {
        final LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Waits for a GPS location request before simulating, so the fix reaches a registered
        // listener instead of arriving before the app listens.
        until(driver, () -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Null or non-visible views, together with their whole subtree, add nothing, and empty
        // TextViews are skipped. Children are walked depth first, so the order follows the layout
        // tree.
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Before
    public void setUp() {
        driver = device();
    }

    @Test
    public void nearbyShopsAreListedAndOneOpensItsDetail() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        fix(driver, 37.5512, 126.9882);
        // Entries carry a position prefix, so the named shops are expected at positions 1 and 2
        // and the third shop must not appear at all.
        until(driver, () -> texts(shop.getWindow().getDecorView()).contains("1.Cafe Namsan"));
        List<String> shown = texts(shop.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("1.Cafe Namsan"));
        assertTrue(shown.contains("2.Gangnam Noodles"));
        assertFalse(shown.toString().contains("Busan Harbor Books"));

        RecyclerView list = shop.findViewById(R.id.recycler_view);
        // Adapter position 2 is clicked, not the first row. The detail screen that opens is
        // recognized by that shop's address text.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        until(driver, () -> driver.texts().contains("Seoul Gangnam-gu Teheran-ro 2"));
        assertEquals(ShopDetailActivity2.class, driver.front().getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("Seoul Gangnam-gu Teheran-ro 2"));
    }

    @Test
    public void noShopsNearbyShowsTheEmptyPage() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // This fix lies away from the shops of the list test, so the list must show the empty-page
        // title instead of entries.
        fix(driver, 33.4996, 126.5312);
        until(driver, () -> texts(shop.getWindow().getDecorView()).contains(shop.getString(R.string.shop_list_empty_warning_title)));
        List<String> shown = texts(shop.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(shop.getString(R.string.shop_list_empty_warning_title)));
    }
}
