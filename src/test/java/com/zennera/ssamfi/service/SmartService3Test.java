/*
 * Starts SmartService3 through its start helper and then runs it by hand. It checks that the
 * service goes foreground with notification 999 using the review layout, and that it posts that
 * notification again within 5.5 s. Last, the OGN_OFF intent must end both the foreground state and
 * the service.
 */
package com.zennera.ssamfi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.zennera.ssamfi.AppDriver;
import com.zennera.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SmartService3Test {
    @Test
    public void ongoingNotificationIsPostedAndRefreshed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver().run(500);
        SmartService3.startSmartServiceAction(app, "com.zennera.ssamfi.action.SMART_SERVICE_START");
        Intent started;
        // Skips starts for other services. If no SmartService3 start is queued,
        // getNextStartedService returns null and the loop condition throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!SmartService3.class.getName().equals(started.getComponent().getClassName()));

        ServiceController<SmartService3> service = Robolectric.buildService(SmartService3.class, started).create().startCommand(0, 1);
        driver.run(500);
        assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        Notification first = shadowOf(nm).getNotification(999);
        assertNotNull(first);
        assertEquals(R.layout.ongoing_notification_review, first.contentView.getLayoutId());

        driver.run(5500);
        // A different Notification object under id 999 shows that the notification was rebuilt and
        // posted again.
        assertNotSame(first, shadowOf(nm).getNotification(999));

        // the settings switch turns the ongoing notification off
        service.withIntent(new Intent("com.zennera.ssamfi.config.action.OGN_OFF")).startCommand(0, 2);
        driver.run(200);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy runs the service's teardown before the test ends.
        service.destroy();
    }
}
