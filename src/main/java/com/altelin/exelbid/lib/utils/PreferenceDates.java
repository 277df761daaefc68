/*
 * Reports whether the calling process or this app holds a given permission.
 */
package com.altelin.exelbid.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PreferenceDates {

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
