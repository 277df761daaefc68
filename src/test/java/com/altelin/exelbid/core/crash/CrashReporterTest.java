/*
 * Checks the SDK's crash path from start to finish: CrashHandler writes a trace file for a crash
 * whose stack lies in the SDK's package, and it hands an app-only crash to the handler it wraps.
 * CrashReporter.register then sends the stored trace to the replacement server, deletes the file
 * and installs a CrashHandler as the default handler. The test restores the earlier default
 * handler at the end.
 */
package com.altelin.exelbid.core.crash;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altelin.exelbid.core.common.PushIdHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashReporterTest {

    @Test
    public void sdkCrashLeavesATraceThatTheNextRegisterSends() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // The report list is cleared so that the size check later counts only this test's upload.
        server.exelBid.crashReports.clear();
        Context context = RuntimeEnvironment.getApplication();
        final Throwable[] passedOn = new Throwable[1];
        // TRACE_PATH is a static field. Pointing it into the app's files directory makes the
        // handler write, and the test list, the same directory.
        PushIdHelper.TRACE_PATH = context.getFilesDir().getAbsolutePath() + "/exelbid";
        CrashHandler handler = new CrashHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        });
        RuntimeException crash = new RuntimeException("boom");
        // The single frame places this crash in the SDK's package, which is what makes the handler
        // store it.
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.altelin.exelbid.Ad", "load", "Ad.java", 1)});
        handler.uncaughtException(Thread.currentThread(), crash);
        RuntimeException appCrash = new RuntimeException("app only");
        appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.zennera.ssamfi.Main", "run", "Main.java", 1)});
        handler.uncaughtException(Thread.currentThread(), appCrash);

        File dir = new File(PushIdHelper.TRACE_PATH);
        // A count of one after two crashes shows that the app-only crash left no trace file.
        assertEquals(1, dir.list(new StacktraceFilter()).length);
        assertTrue(passedOn[0].getMessage().equals("app only"));

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // register returns true here; part of its work finishes on another thread, so the loop
        // below polls for it.
        assertTrue(CrashReporter.register(context));
        // The loop polls for up to 100 times 100 ms, which is about ten seconds, until the default
        // handler becomes a CrashHandler.
        for (int i = 0; i < 100 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++) {
            Thread.sleep(100);
        }
        // The stored trace is deleted once it has been sent; the server holds exactly one report,
        // and that report contains the SDK crash message.
        assertEquals(0, dir.list(new StacktraceFilter()).length);
        assertEquals(1, server.exelBid.crashReports.size());
        assertTrue(server.exelBid.crashReports.get(0).contains("boom"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The earlier default handler is put back so that later tests in the same JVM do not run
        // with this one.
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
