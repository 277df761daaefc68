package com.eltetec.offerwall.common.util;

import android.content.Context;

/**
 * The SDK has no R class of its own: its strings are looked up by name in the app's resources.
 */
public class ResourceUtils {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
