/*
 * Holds process-wide Wi-Fi session state. init stores the context, starts the background loads of
 * public formats and telecom SSIDs, starts an event thread and registers a network receiver.
 * Session activity is saved as an integer in private shared preferences, 1 meaning active, so it
 * survives restarts, while the enabled flag lives only in memory. startSession throws unless init
 * has run; stopSession and dispatchIntent do nothing before init.
 */
package com.zennera.ssamfi.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class WifiSessionManager {

    private static Context appContext = null;
    private static WifiEventThread eventThread = null;

    private static boolean enabled = false;

    protected static int getSessionStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("zennera.wifi.pref", Context.MODE_PRIVATE);
        // An absent key reads as 0, which isSessionActive treats as inactive.
        int sessionStatus = pref.getInt("SessionStatus", 0);

        return sessionStatus;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("'Context' must not be null.");

        appContext = context;

        // loads public wifi formats
        WifiRepository.loadPublicFormats(context);
        WifiRepository.loadTelecomWifis(appContext);

        eventThread = new WifiEventThread(appContext, "zennera.event.network");
        eventThread.start();

        NetworkEventReceiver.register(appContext);
    }

    protected synchronized static boolean isInitialized() {
        return (appContext != null)? true : false;
    }

    public static boolean isSessionActive(Context context) {
        return (WifiSessionManager.getSessionStatus(context) == 1)? true : false;
    }

    /**
     * Intents that arrive before init are dropped, because no event thread exists yet.
     */
    protected static void dispatchIntent(Intent intent) {
        if (eventThread != null) {
            eventThread.enqueue(intent);
        }
    }

    protected static void setSessionStatus(Context context, int sessionStatus) {
        SharedPreferences pref = context.getSharedPreferences("zennera.wifi.pref", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following getSessionStatus already sees the new value.
        pref.edit()
                .putInt("SessionStatus", sessionStatus)
                .apply();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void startSession() {
        if (!isInitialized())
            throw new IllegalStateException("Please call init first.");

        if (!isSessionActive(appContext)) {
            setSessionStatus(appContext, 1);
        }
    }

    public static void stopSession() {
        if (isInitialized()) {
            setSessionStatus(appContext, 0);
        }
    }


}
