package com.zennera.ssamfi.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper
{
    /**
     * Request code of the location permission prompt; results come back to
     * onRequestPermissionsResult under it (BaseFragment handles 1).
     */
    public static final int REQUEST_LOCATION = 1;

    private static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static boolean hasLocationPermission(Context context)
    {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity)
    {
        setAsked(activity);
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION);
    }

    /**
     * Returns false without prompting when the system would not show the prompt any more (asked
     * before and denied with "don't ask again"); the caller then opens the app settings.
     */
    public static boolean requestPermissions(Fragment fragment)
    {
        Activity activity = fragment.getActivity();
        if (activity == null)
            return false;
        if (wasAsked(activity) && !fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
            return false;

        setAsked(activity);
        fragment.requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        return true;
    }

    public static boolean isGranted(int[] grantResults)
    {
        if (grantResults == null || grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private static boolean wasAsked(Context context)
    {
        return context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).getBoolean("LocationPermissionAsked", false);
    }

    private static void setAsked(Context context)
    {
        context.getSharedPreferences("ssamfi.app.pref", Context.MODE_PRIVATE).edit().putBoolean("LocationPermissionAsked", true).apply();
    }
}
