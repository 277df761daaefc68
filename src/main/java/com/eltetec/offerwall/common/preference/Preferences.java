/*
 * Keeps one process-wide holder of a private SharedPreferences file. The file is opened by init
 * or, if init was not called, on the first putBoolean or getBoolean, so callers may skip init as
 * long as they pass a Context.
 */
package com.eltetec.offerwall.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The offerwall's own shared preferences.
 */
public class Preferences {
    private static final String PREF_NAME = "eltetec_offerwall_pref";
    /**
     * Created lazily by getInstance rather than when the class loads.
     */
    private static Preferences instance;
    private SharedPreferences prefs;

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Uses the application context so the handle does not keep an Activity alive; calling it again
     * reopens the same file.
     */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences get(Context context) {
        if (prefs == null) {
            init(context);
        }
        return prefs;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background.
     */
    public void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }
}
