/*
 * Opens AdShopDetailActivity with the extras an ad-shop push carries, and checks that the shop's
 * address, hours and phone number from the server appear in its window.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zennera.ssamfi.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdShopDetailActivityTest {
    @Test
    public void showsTheAdShopFromTheServer() {
        AppDriver driver = ShopActivityTest.device();
        // as PushReceiver2 opens it from an ad-shop push
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdShopDetailActivity.class)
                .putExtra("EXTRA_SHOP_ID", "AS1").putExtra("EXTRA_SHOP_NAME", "Cafe Namsan");
        final AdShopDetailActivity shop = Robolectric.buildActivity(AdShopDetailActivity.class, intent).setup().get();
        // Waits until the phone number shows, since the details come from the server after setup.
        // The assert message is the full text list, so a failure shows what was on screen.
        ShopActivityTest.until(driver, () -> ShopActivityTest.texts(shop.getWindow().getDecorView()).contains("02-000-0001"));
        assertTrue(ShopActivityTest.texts(shop.getWindow().getDecorView()).toString(), ShopActivityTest.texts(shop.getWindow().getDecorView())
                .containsAll(Arrays.asList("Seoul Jung-gu Namsan-ro 1", "09:00-22:00", "02-000-0001")));
    }
}
