/*
 * Checks that the app's sync copies the rows served by ReplacementServer into the telecom Wi-Fi,
 * app config and shop tables. It then edits the server's shared JSON: one row is renamed, and one
 * row is added with a last_at newer than any synced row. A second sync is forced by zeroing the
 * last sync time. That sync must store the new row and keep the old name of the renamed row. The
 * edits are undone in the finally block because the server data is shared.
 */
package com.zennera.ssamfi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.SsamfiApplication;
import com.zennera.ssamfi.database.AdShopDao;
import com.zennera.ssamfi.database.AppConfigDao;
import com.zennera.ssamfi.database.TelecomWifiDao;
import com.zennera.ssamfi.helper.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {
    /**
     * Reads every telecom Wi-Fi row (null selection and order) into a map from idx to ssid. If two
     * rows shared an idx, the later row would replace the earlier one.
     */
    static Map<Integer, String> telecomSsids(SsamfiApplication app) {
        Map<Integer, String> out = new HashMap<>();
        for (Bundle b : new TelecomWifiDao(app).queryTelecomWifis(null, null, null)) out.put(b.getInt("idx"), b.getString("ssid"));
        return out;
    }

    @Test
    public void syncStoresServerRowsAndSkipsUnchangedOnes() {
        ReplacementServer server = ReplacementServer.start();
        SsamfiApplication app = (SsamfiApplication) RuntimeEnvironment.getApplication();
        UserPrefs.getInstance(app).setGuestId("G-sync");
        AppDriver driver = new AppDriver().run(500);
        // Polls at most 200 driver rounds until the shop table holds a row, which marks the first
        // sync as stored. The run(300) that follows lets the remaining writes land.
        for (int i = 0; i < 200 && new AdShopDao(app).queryShops(null, null, null).isEmpty(); i++) driver.run(100);
        driver.run(300);

        assertEquals("T wifi zone", telecomSsids(app).get(1));
        assertEquals("U+zone", telecomSsids(app).get(3));
        assertEquals(server.app.data.getAsJsonArray("app_config").size(), new AppConfigDao(app).queryConfigs(null, null, null).size());
        List<Bundle> shops = new AdShopDao(app).queryShops(null, null, null);
        assertEquals(1, shops.size());

        JsonArray telecom = server.app.data.getAsJsonArray("telecom_wifis");
        JsonObject first = telecom.get(0).getAsJsonObject();
        JsonObject added = new JsonObject();
        added.addProperty("idx", 4);
        added.addProperty("ssid", "New zone");
        added.addProperty("operator", "SKT");
        added.addProperty("last_at", DateHelper.format(new Date(), DateHelper.ISO_8601)); // newer than every row synced
        try {
            // The first row is renamed without touching its last_at. The sync that follows should
            // therefore keep "T wifi zone" locally, as the assertion further down checks.
            first.addProperty("ssid", "Renamed zone");
            telecom.add(added);
            // Zeroing the last sync time makes syncIfDue treat the sync as due at once.
            SyncManager.setLastEtcSyncTime(app, 0);
            app.getAdManager().syncIfDue();
            for (int i = 0; i < 100 && telecomSsids(app).get(4) == null; i++) driver.run(100);
            assertEquals("New zone", telecomSsids(app).get(4));
            assertEquals("T wifi zone", telecomSsids(app).get(1));
        } finally {
            // The shared server data is restored even when an assertion fails, so later tests see
            // the original rows.
            first.addProperty("ssid", "T wifi zone");
            telecom.remove(added);
        }
    }
}
