/*
 * Drives MapActivity2 under Robolectric and checks which markers its map shows. Each test moves
 * the camera of the map held in HostMap.last, waits until a given marker title appears, then reads
 * the markers' titles grouped by visibility. openMap builds the device and the activity and waits
 * for HostMap.last to be set, so look and titles both depend on it running first. The category
 * filter is checked through hidden markers rather than removed ones. The marker click is followed
 * through the card to ShopDetailActivity2.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zennera.ssamfi.AppDriver;
import com.zennera.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.HostMap;

@RunWith(RobolectricTestRunner.class)
public class MapActivity2Test {
    private AppDriver driver;
    private MapActivity2 map;

    @Before
    public void openMap() {
        driver = ShopActivityTest.device();
        map = Robolectric.buildActivity(MapActivity2.class).setup().get();
        ShopActivityTest.until(driver, () -> HostMap.last != null);
    }

    /** The user pans and zooms the map there, and the app loads what the screen shows. */
    private void look(final double lat, final double lng, final String title) {
        HostMap.last.moveCamera(new LatLng(lat, lng), 16f);
        // If the title never appears, until gives up without failing, and the caller's assertions
        // then report the problem.
        ShopActivityTest.until(driver, () -> titles(true).contains(title));
    }

    private List<String> titles(boolean visible) {
        List<String> out = new ArrayList<>();
        // Markers are split by isVisible, not by whether they exist, so a shop hidden by the
        // filter is still found when visible is false.
        for (Marker m : HostMap.last.markers()) if (m.isVisible() == visible) out.add(m.getTitle());
        return out;
    }

    @Test
    public void showsPartnerShopsAndPublicWifiOfTheVisibleBounds() {
        look(37.5512, 126.9882, "Cafe Namsan");
        assertEquals("[Cafe Namsan]", titles(true).toString());
        look(37.5547, 126.9707, "Seoul Station Public WiFi");
        // the shop left the screen's bounds and its marker went with it
        assertEquals("[Seoul Station Public WiFi]", titles(true).toString());
    }

    @Test
    public void categoryFilterHidesOtherShopsMarkers() {
        look(37.5512, 126.9882, "Cafe Namsan");
        Spinner spinner = map.findViewById(R.id.map_toolbar_spinner);
        spinner.setSelection(2); // Food
        driver.run(300);
        // With Food selected, the cafe marker stays on the map but is hidden. Selecting Cafe again
        // leaves no hidden marker.
        assertEquals("[Cafe Namsan]", titles(false).toString());
        spinner.setSelection(1); // Cafe
        driver.run(300);
        assertTrue(titles(false).isEmpty());
    }

    @Test
    public void markerShowsTheCardWhichOpensTheShop() {
        look(37.5512, 126.9882, "Cafe Namsan");
        HostMap.last.clickMarker("Cafe Namsan");
        driver.run(300);
        View card = map.findViewById(R.id.map_item_container);
        assertTrue(ShopActivityTest.texts(card).toString(), ShopActivityTest.texts(card).contains("Cafe Namsan"));
        card.performClick();
        ShopActivityTest.until(driver, () -> driver.front() instanceof ShopDetailActivity2);
        assertEquals(ShopDetailActivity2.class, driver.front().getClass());
    }
}
