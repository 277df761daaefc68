/*
 * Tests ShopDetailActivity2 opened directly with shop id and name extras, using the device and
 * polling helpers of ShopActivityTest. setUp opens the first shop, and each open waits until the
 * shop's address is among the visible texts. The tests then check the loaded fields, the phone and
 * map menu items, the review dialog, and the menu and photo pagers. open replaces the activity
 * held in detail, which is how the review test switches to a second shop.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.zennera.ssamfi.AppDriver;
import com.zennera.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.HostMap;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivity2Test {
    private AppDriver driver;
    private ShopDetailActivity2 detail;

    @Before
    public void setUp() {
        driver = ShopActivityTest.device();
        open("SH1", "Cafe Namsan", "Seoul Jung-gu Namsan-ro 1");
    }

    private void open(String id, String name, final String address) {
        // as BaseActivity.openShopDetailSimple opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity2.class)
                .putExtra("EXTRA_SHOP_ID", id).putExtra("EXTRA_SHOP_NAME", name);
        detail = Robolectric.buildActivity(ShopDetailActivity2.class, intent).setup().get();
        // The name comes from the intent, so the address, not the name, is used as the sign that
        // the detail has loaded.
        ShopActivityTest.until(driver, () -> shown().contains(address));
    }

    private java.util.List<String> shown() {
        return ShopActivityTest.texts(detail.getWindow().getDecorView());
    }

    @Test
    public void showsTheShopFromTheServer() {
        assertTrue(shown().toString(), shown().containsAll(java.util.Arrays.asList(
                "Cafe", "09:00-22:00", "402", "Myeongdong", "02-000-0001")));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.shop_detail2_menu_item_container)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.shop_detail2_shop_photos_container).getVisibility());
    }

    @Test
    public void phoneMenuDialsTheShop() {
        // Telephony is turned on before the menu click. The test only checks that an intent with
        // the DIAL action and a tel: uri was started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(detail).clickMenuItem(R.id.menu_main_phone);
        driver.run(300);
        assertTrue(driver.external().toString(), driver.external().toString().contains("act=android.intent.action.DIAL dat=tel:"));
    }

    @Test
    public void sentReviewIsShownOnReload() {
        open("SH2", "Gangnam Noodles", "Seoul Gangnam-gu Teheran-ro 2");
        detail.findViewById(R.id.shop_detail2_review_btn).performClick();
        driver.run(300);
        View dialog = driver.dialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.dialog_shop_review_ratingbar)).setRating(5);
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        // The review button turning INVISIBLE is the signal that the review went through and the
        // detail was updated.
        ShopActivityTest.until(driver, () -> detail.findViewById(R.id.shop_detail2_review_btn).getVisibility() == View.INVISIBLE);
        // (3.5 x 4 + 5) / 5 from the server, and the user's own star hides the button
        assertTrue(shown().toString(), shown().contains("3.8"));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.shop_detail2_review_btn).getVisibility());
    }

    @Test
    public void menuOpensTheMenuPager() {
        ((ViewGroup) detail.findViewById(R.id.shop_detail2_menu_item_container)).getChildAt(0).performClick();
        // Both conditions are polled together, because the menu pager can come to the front before
        // its item text is shown.
        ShopActivityTest.until(driver, () -> driver.front() instanceof ShopMenuActivity && driver.texts().contains("Americano"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Americano"));
    }

    @Test
    public void photoOpensThePhotoPager() {
        detail.findViewById(R.id.shop_detail2_photo_item_image).performClick();
        driver.run(1000);
        assertEquals(ShopPhotoActivity.class, driver.front().getClass());
        // The pager must hold exactly one page, matching the single photo item clicked on the
        // detail screen.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) driver.front().findViewById(R.id.photo_viewpager)).getAdapter().getCount());
    }

    @Test
    public void mapMenuShowsTheShopsMarker() {
        HostMap.last = null;  // a map of an earlier test
        shadowOf(detail).clickMenuItem(R.id.menu_main_map);
        // Polls until the new map has at least one marker. It then requires exactly one marker,
        // placed at the shop's latitude within 1e-6.
        ShopActivityTest.until(driver, () -> HostMap.last != null && !HostMap.last.markers().isEmpty());
        assertEquals(ShopMapActivity2.class, driver.front().getClass());
        assertEquals(1, HostMap.last.markers().size());
        assertEquals(37.5512, HostMap.last.markers().get(0).getPosition().latitude, 1e-6);
    }
}
