/*
 * Finds stack-trace files left by earlier crashes, sends the text of each through CrashReportTask,
 * then deletes them. register must run first: it sets TRACE_PATH to a folder under the app's files
 * directory and starts TraceSubmitThread, which calls submitStackTraces and then installs
 * CrashHandler. The file list is read once and kept in a static field that both methods share.
 */
package com.altelin.exelbid.core.crash;

import android.content.Context;
import android.util.Log;

import com.altelin.exelbid.core.common.PushIdHelper;
import com.altelin.exelbid.core.net.report.CrashReportTask;
import com.altelin.exelbid.lib.utils.ExelLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CrashReporter {

    public static String TAG = "ExceptionsHandler";

    /**
     * Filled on the first listTraceFiles call and never refreshed, so files written later in the
     * same process are not listed.
     */
    private static String[] traceFiles = null;
    private static boolean registered = false;

    private static String[] listTraceFiles() {
        if (traceFiles != null) return traceFiles;
        File fileDir = new File(PushIdHelper.TRACE_PATH + "/");
        // Creating the folder first means list sees an existing directory and can return an empty
        // array rather than nothing.
        fileDir.mkdir();
        traceFiles = fileDir.list(new StacktraceFilter());
        return traceFiles;
    }

    public static boolean register(Context context) {
        if (registered) {
            return false;
        }
        // Set before any work, so a second call returns false and starts no second submit thread.
        registered = true;
        Log.i(TAG, "Registering default exceptions handler");
        PushIdHelper.TRACE_PATH = context.getFilesDir().getAbsolutePath() + "/exelbid";
        boolean someTracesFound = listTraceFiles().length > 0;
        Thread thread = new TraceSubmitThread(context);
        thread.start();
        return someTracesFound;
    }

    public static void submitStackTraces(Context context) {
        try {
            Log.d(TAG, "Looking for exceptions in: " + PushIdHelper.TRACE_PATH);
            String[] list = listTraceFiles();
            if (list != null && list.length > 0) {
                Log.d(TAG, "Found " + list.length + " stacktrace(s)");
                for (int i = 0; i < list.length; i++) {
                    String filePath = PushIdHelper.TRACE_PATH + "/" + list[i];
                    // A name written by CrashHandler, such as 4821.stacktrace, has no hyphen, so
                    // the whole name becomes versionName.
                    String versionName = list[i].split("-")[0];
                    Log.d(TAG, "Stacktrace in file '" + filePath + "' belongs to version " + versionName);
                    StringBuilder contents = new StringBuilder();
                    BufferedReader input = new BufferedReader(new FileReader(filePath));
                    String line = null; //not declared within while loop
                    while ((line = input.readLine()) != null) {
                        contents.append(line).append(System.getProperty("line.separator"));
                    }
                    input.close();
                    String stacktrace = contents.toString();

                    ExelLog.d(TAG, "Transmitting stack trace: " + stacktrace);

                    CrashReportTask.execute(context, stacktrace);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                // Every listed file is deleted, even when reading or sending stopped partway.
                String[] traceFiles = listTraceFiles();
                for (int i = 0; i < traceFiles.length; i++) {
                    new File(PushIdHelper.TRACE_PATH + "/" + traceFiles[i]).delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
