/*
 * Reads the last chosen shop location filter from its own private preferences file, returning 2
 * when nothing has been stored.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.content.SharedPreferences;

public class ShopPrefs {
    private static final String SHOP_PERF_FILENAME = "ssamfi.shop.pref";
    private static final String KEY_SHOP_LAST_LOCATION_FILTER = "LastLocationFilter";

    public static int getLastLocationFilter(Context context) {
        SharedPreferences PREFS = context.getSharedPreferences(SHOP_PERF_FILENAME, 0);
        return PREFS.getInt(KEY_SHOP_LAST_LOCATION_FILTER, 2);
    }
}
