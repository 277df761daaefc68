package com.zennera.ssamfi.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log for the POI screens. Lines go to logcat and/or to poi_log.txt in the app's external
 * files directory (PoiDemoActivity turns both on while it is shown, after the location check).
 */
public class Logger
{
    // Call sites check these before building a message; log() writes only where an output is on.
    public static boolean enabled = true;
    public static boolean DEBUG = true;
    public static boolean fileLogEnabled = false;
    public static boolean logcatEnabled = false;
    public static Context appContext = null;

    public static void d(String tag, String msg)
    {
        log(tag, msg);
    }

    public static synchronized void log(String tag, String msg)
    {
        if (logcatEnabled)
            Log.d(tag, msg);

        if (fileLogEnabled && appContext != null) {
            FileWriter writer = null;
            try {
                File dir = appContext.getExternalFilesDir(null);
                if (dir == null)
                    return;
                writer = new FileWriter(new File(dir, "poi_log.txt"), true);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + tag + ": " + msg + "\n");
            } catch (Exception ignored) {
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
