package co.vellezo.offerwall.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import host.PlayStoreHost;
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
        ((ViewGroup) driver.front().findViewById(R.id.cs_offerwall_container)).getChildAt(0).performClick();
        driver.run(3000);
        assertEquals(OfwListActivity.class, driver.front().getClass());
        assertTrue(driver.texts().contains("설치형"));
        assertTrue(driver.texts().contains("게임 설치하고 100P"));
    }

    /** An install offer: its button participates (market opens), the install's postback completes it. */
    @Test
    public void installOfferParticipatesAndItsInstallCompletesIt() throws Exception {
        ReplacementServer.start();
        PlayStoreHost.install("utm_source=google-play", 0, 0);
        AppDriver driver = new AppDriver().launch(null, null).run(3000);
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        ((BaseActivity) driver.front()).handleOfferwallItem(3, app.getTypeThreeHandler().getItems().get(0));
        driver.run(3000);
        clickText(driver.window(), "게임 설치하고 100P");
        driver.run(3000);
        assertEquals(OfwDetailActivity.class, driver.front().getClass());
        driver.click("btn_call_to_action").run(3000);
        assertTrue(driver.external().toString().contains("market://details"));
        assertEquals(false, serverAd(1).get("is_completed").getAsBoolean());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        driver.run(3000);
        assertEquals(true, serverAd(1).get("is_completed").getAsBoolean());
    }

    /** Clicks the row (or clickable view) that shows this text. */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View row = v;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                return list.performItemClick(row, list.getPositionForView(row), 0);
            }
            return row.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static JsonObject serverAd(int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.vellezo.example/api/ads/" + id).openConnection();
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }
}
