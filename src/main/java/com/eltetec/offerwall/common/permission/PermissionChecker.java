/*
 * Tests whether the app holds a set of permissions and reports the answer either as a boolean or
 * through a PremiumCheckListener; check is built on hasPermission, so both always agree.
 */
package com.eltetec.offerwall.common.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.eltetec.offerwall.common.listener.PremiumCheckListener;

/**
 * Checks the permissions the offerwall needs; null asks for the default set.
 */
public class PermissionChecker {
    /**
     * Used whenever the constructor gets null; an empty array passed in is kept as is and then
     * counts as all granted.
     */
    private static final String[] DEFAULT_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    private final Context context;
    private final String[] permissions;

    public PermissionChecker(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions != null ? permissions : DEFAULT_PERMISSIONS;
    }

    /**
     * Stops at the first permission that is not granted; with no permissions the loop is skipped
     * and the result is true.
     */
    public boolean hasPermission() {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs synchronously on the calling thread and calls exactly one of the listener's two
     * methods.
     */
    public void check(PremiumCheckListener listener) {
        if (hasPermission()) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
