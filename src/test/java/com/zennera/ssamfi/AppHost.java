package com.zennera.ssamfi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the app's launcher activity in Robolectric and prints each
 * screen. System properties: host.activity (an activity class to start by name instead of the launcher),
 * host.action (intent action), host.extras (key=value,..., a whole number goes in as an int),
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
            String value = pair.substring(eq + 1);
            if (eq > 0 && value.matches("-?\\d{1,9}")) extras.putInt(pair.substring(0, eq), Integer.parseInt(value));
            else if (eq > 0) extras.putString(pair.substring(0, eq), value);
        }
        String action = System.getProperty("host.action"), activity = System.getProperty("host.activity");
        AppDriver driver = new AppDriver().withServices();
        if (activity == null) driver.launch(action, extras);
        else driver.start(new Intent(action).setClassName(RuntimeEnvironment.getApplication(), activity).putExtras(extras));
        driver.run(millis);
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
        Application app = RuntimeEnvironment.getApplication();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            List<String> texts = new ArrayList<>();
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT})
                if (n.extras.getCharSequence(key) != null) texts.add(n.extras.getCharSequence(key).toString());
            if (n.contentView != null) AppDriver.collect(n.contentView.apply(app, null), texts);
            System.out.println("  notification: " + texts);
        }
        if (driver.window() != null) {
            driver.screenshot(png);
            System.out.println("  screenshot: " + png.getAbsolutePath());
        }
    }
}
