package com.zennera.ssamfi.helper;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Screen-state policy of the background service: scans and automatic connections run only while
 * the screen is on, and the ongoing notification is minimized while the device is locked. The
 * state comes from the SCREEN_ON / SCREEN_OFF / USER_PRESENT broadcasts (SmartService3).
 */
public class ScanPolicy
{
    public static class ScreenStateException extends Exception {
        public ScreenStateException(String message) {
            super(message);
        }
    }

    private static final int STATE_UNKNOWN = 0;
    private static final int STATE_OFF = 1;
    private static final int STATE_ON = 2;        // screen on, not yet unlocked
    private static final int STATE_PRESENT = 3;   // unlocked

    private static volatile int screenState = STATE_UNKNOWN;

    public static void onScreenOn()
    {
        screenState = STATE_ON;
    }

    public static void onScreenOff()
    {
        screenState = STATE_OFF;
    }

    public static void onUserPresent()
    {
        screenState = STATE_PRESENT;
    }

    public static boolean isScreenOn(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean isScanAllowed(Context context)
    {
        return isScreenOn(context);
    }

    public static boolean isAutoConnectAllowed(Context context)
    {
        return screenState != STATE_OFF && isScreenOn(context);
    }

    /**
     * The policy applies when the device has a lock screen. Throws while no screen state has
     * been reported yet.
     */
    public static boolean isEnabled(Context context) throws ScreenStateException
    {
        if (screenState == STATE_UNKNOWN)
            throw new ScreenStateException("screen state unknown");
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && (km.isKeyguardSecure() || km.isKeyguardLocked());
    }

    /**
     * True while the device is locked (screen off, or on and not yet unlocked) and the policy
     * applies.
     */
    public static boolean shouldMinimize(Context context) throws ScreenStateException
    {
        if (!isEnabled(context))
            return false;
        if (screenState == STATE_PRESENT)
            return false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return screenState == STATE_OFF || km.isKeyguardLocked();
    }
}
