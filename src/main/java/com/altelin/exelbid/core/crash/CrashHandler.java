/*
 * Saves uncaught exceptions whose stack trace mentions com.altelin.exelbid to a randomly numbered
 * .stacktrace file under PushIdHelper.TRACE_PATH. It then always hands the exception on to the
 * handler it wraps. TraceSubmitThread installs it, and CrashReporter later reads and deletes these
 * files.
 */
package com.altelin.exelbid.core.crash;

import android.util.Log;

import com.altelin.exelbid.core.common.PushIdHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        try {
            String stacktrace = writer.toString();
            // Only traces that involve this SDK are stored
            if(!stacktrace.contains("com.altelin.exelbid")) {
                return;
            }
            // Numbers range from 0 to 99998, and a repeated number overwrites the earlier file
            // because FileWriter truncates it.
            int fileId = new Random().nextInt(99999);
            String filename = Integer.toString(fileId);
            Log.d("UNHANDLED_EXCEPTION", "Writing unhandled exception to: " + PushIdHelper.TRACE_PATH + "/" + filename + ".stacktrace");
            File fileDir = new File(PushIdHelper.TRACE_PATH);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            BufferedWriter bos = new BufferedWriter(new FileWriter(PushIdHelper.TRACE_PATH + "/" + filename + ".stacktrace"));
            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
            ebos.printStackTrace();
        } finally {
            defaultHandler.uncaughtException(t, e);
        }
        // This line is reached only if the default handler returns.
        Log.d("UNHANDLED_EXCEPTION", writer.toString());
    }
}
