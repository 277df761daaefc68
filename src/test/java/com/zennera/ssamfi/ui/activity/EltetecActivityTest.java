/*
 * Exercises the Eltetec offerwall inside the app. The @Before method sets a guest id and a reward
 * id, launches the app against ReplacementServer, and asks the front BaseActivity to handle each
 * type-2 offerwall item from the application's type-three handler, which should bring
 * EltetecActivity forward. The tests then check that screen's texts, the point balance calls made
 * through EltetecOfferwall, and the ticket flow from the terms screen to the main screen. Every
 * test relies on driver holding the app as this setup left it.
 */
package com.zennera.ssamfi.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.ui.ticket.EltetecOfferwallTicketMainActivity;
import com.eltetec.offerwall.ui.ticket.EltetecOfferwallTicketTermActivity;
import com.eltetec.offerwall.utils.loader.EltetecOfferwallPointListener;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.config.OfferwallInfo;
import com.zennera.ssamfi.user.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class EltetecActivityTest {
    private AppDriver driver;

    @Before
    public void signedInUserOnTheEltetecEntry() {
        ReplacementServer.start();
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        // Guest id G100 and reward id R100 are set before launch, so the app starts as a signed-in
        // user.
        UserPrefs.getInstance(app).setGuestId("G100");
        UserPrefs.setRewardId(app, "R100");
        driver = new AppDriver().launch(null, null).run(3000);
        for (OfferwallInfo.OfferwallItem item : app.getTypeThreeHandler().getItems()) {
            // Only items of type 2 are handled; if the list holds none, nothing is opened here.
            if (item.getType() == 2) {
                ((BaseActivity) driver.front()).handleOfferwallItem(item.getType(), item);
            }
        }
        driver.run(3000);
    }

    /** The offerwall entry named Eltetec shows the stand-in's offers under the item's title. */
    @Test
    public void offerwallEntryShowsTheOffers() {
        assertEquals(EltetecActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("Eltetec points"));
        assertTrue(driver.texts().contains("Install the Daily Quiz app"));
    }

    /** getPoint reads the server's balance; usePoint takes points off it. */
    @Test
    public void pointsComeFromTheServer() {
        // The listener records a balance as received and an error as its negated code, so one list
        // shows both kinds of outcome in order.
        final List<Integer> points = new ArrayList<>();
        EltetecOfferwallPointListener listener = new EltetecOfferwallPointListener() {
            @Override
            public void onReceivePoint(int point) {
                points.add(point);
            }

            @Override
            public void onError(int errorCode, String message) {
                points.add(-errorCode);
            }
        };
        EltetecOfferwall.getInstance().getPoint(driver.front(), listener);
        driver.run(1500);
        EltetecOfferwall.getInstance().usePoint(driver.front(), 200, listener);
        driver.run(1500);
        // Exactly two callbacks must arrive, and the second balance must be the first minus the
        // 200 points used, for example 1000 then 800.
        assertEquals(2, points.size());
        assertEquals(points.get(0) - 200, (int) points.get(1));
    }

    /** The ticket offerwall asks for the terms first, then opens its main screen. */
    @Test
    public void ticketOpensTermsThenMain() {
        EltetecOfferwall.getInstance().startEltetecOfferwallActivityTicket(driver.front());
        driver.run(2000);
        assertEquals(EltetecOfferwallTicketTermActivity.class, driver.front().getClass());
        // Every touchable Button on the terms screen is clicked, so the one that accepts the terms
        // is pressed without naming its id.
        for (android.view.View v : driver.front().getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button) v.performClick();
        }
        driver.run(1000);
        assertEquals(EltetecOfferwallTicketMainActivity.class, driver.front().getClass());
    }
}
