/*
 * Loads three font files from the app assets on first request and caches each Typeface in a static
 * field, so later calls reuse that instance for the life of the process. getFontByName maps a file
 * name onto one of the three getters.
 */
package com.zennera.ssamfi.user;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    private static Typeface regularTypeface;
    private static Typeface mediumTypeface;
    private static Typeface boldTypeface;

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null)
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansR.otf");
        return regularTypeface;
    }

    public static Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null)
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansM.otf");
        return mediumTypeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null)
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansB.otf");
        return boldTypeface;
    }

    /**
     * Only the exact medium and bold file names match; any other name, including an unknown one,
     * gets the regular face, and a null name throws NullPointerException.
     */
    public static Typeface getFontByName(Context context, String name) {
        if (name.equals("NotoSansM.otf"))
            return getMediumTypeface(context);
        else if (name.equals("NotoSansB.otf"))
            return getBoldTypeface(context);
        else
            return getRegularTypeface(context);
    }
}
