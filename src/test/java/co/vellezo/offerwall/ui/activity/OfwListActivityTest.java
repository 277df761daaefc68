package co.vellezo.offerwall.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class OfwListActivityTest {

    /** The app's offerwall item opens the SDK's list with the server's tabs and offers. */
    @Test
    public void offerwallItemOpensTheListWithTabsAndOffers() {
        ReplacementServer.start();
        AppDriver driver = new AppDriver().launch(null, null).run(3000);
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        ((BaseActivity) driver.front()).openCsOfferwall(app.getTypeThreeHandler().getItems());
        driver.run(500);
        System.out.println(driver.describe());
        ((ViewGroup) driver.front().findViewById(R.id.cs_offerwall_container)).getChildAt(0).performClick();
        driver.run(3000);
        System.out.println(driver.describe());
        assertEquals(OfwListActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("설치형"));
        assertTrue(driver.texts().contains("게임 설치하고 100P"));
    }
}
