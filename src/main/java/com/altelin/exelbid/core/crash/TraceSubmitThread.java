/*
 * Background thread that first sends and deletes saved traces, then sets CrashHandler as the
 * default uncaught handler, wrapping the previous one. The instanceof check keeps a CrashHandler
 * from wrapping another CrashHandler.
 */
package com.altelin.exelbid.core.crash;

import android.content.Context;
import android.util.Log;

final class TraceSubmitThread extends Thread {

    final Context context;

    TraceSubmitThread(Context context) {
        this.context = context;
    }

    public void run() {
        CrashReporter.submitStackTraces(context);
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != null) {
            Log.d(CrashReporter.TAG, "current handler class=" + currentHandler.getClass().getName());
        }
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(currentHandler));
        }
    }
}
