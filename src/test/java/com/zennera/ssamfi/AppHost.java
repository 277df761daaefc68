package com.zennera.ssamfi;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the app's launcher activity in Robolectric and prints each
 * screen. System properties: host.action (intent action), host.extras (key=value,...),
 * host.clicks (view id names, or back for the back key, in order), host.server (off: no replacement server), host.millis (time each step runs, default 3000).
 * Screenshots go to target/host/step-N.png. Not run by the test command (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        if (!"off".equals(System.getProperty("host.server"))) stubs.server.ReplacementServer.start();
        host.PlayStoreHost.install("", 0, 0);
        long millis = Long.getLong("host.millis", 3000);
        Bundle extras = new Bundle();
        for (String pair : System.getProperty("host.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) extras.putString(pair.substring(0, eq), pair.substring(eq + 1));
        }
        AppDriver driver = new AppDriver().launch(System.getProperty("host.action"), extras).run(millis);
        int step = 0;
        print(driver, step);
        for (String click : System.getProperty("host.clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            System.out.println("click " + click);
            (click.equals("back") ? driver.back() : driver.click(click)).run(millis);
            print(driver, ++step);
        }
    }

    private static void print(AppDriver driver, int step) throws Exception {
        File png = new File("target/host/step-" + step + ".png");
        System.out.println("step " + step + ": " + driver.describe());
        for (String intent : driver.external()) System.out.println("  outside the app: " + intent);
        driver.external().clear();
        if (driver.window() != null) {
            driver.screenshot(png);
            System.out.println("  screenshot: " + png.getAbsolutePath());
        }
    }
}
