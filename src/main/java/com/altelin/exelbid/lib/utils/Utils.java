package com.altelin.exelbid.lib.utils;

import android.view.View;

public class Utils {

    /**
     * An id no other view of this process has, for views made in code.
     */
    public static long generateUniqueId() {
        return View.generateViewId();
    }
}
