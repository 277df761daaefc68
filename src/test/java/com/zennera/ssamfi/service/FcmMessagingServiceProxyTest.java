/*
 * Feeds FCM messages straight to the service's onMessageReceived and checks, for each push action,
 * the notification it posts and the launcher intent its tap starts. deliver builds the message and
 * waits for the notification. tap sends the notification's content intent, catches the launcher
 * intent that starts, and requires every notification to be gone, so each push starts from an
 * empty tray.
 */
package com.zennera.ssamfi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zennera.ssamfi.AppDriver;
import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.user.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceProxyTest {
    Application app;
    AppDriver driver;
    FcmMessagingServiceProxy service;

    /**
     * pairs alternates keys and values, so an odd count throws on pairs[i + 1]. id is used both as
     * the message id suffix and as the notification id waited for, up to 5 s; null comes back if
     * nothing is posted under it.
     */
    Notification deliver(int id, String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m" + id).setData(data).build());
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(id) == null; i++) driver.run(100);
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification and returns the launcher intent PushReceiver2 starts. */
    Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        Intent started = null;
        // Polls up to 20 times, idling the main looper and sleeping 50 ms between tries, because
        // the start may not be recorded right after send returns. If no start comes, started stays
        // null and the next line throws.
        for (int i = 0; i < 20 && started == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(50);
        }
        assertEquals(LauncherActivity2.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        // The tap must clear the notification; this waits up to 5 s for the tray to empty.
        for (int i = 0; i < 50 && !shadowOf(nm).getAllNotifications().isEmpty(); i++) driver.run(100);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        return started;
    }

    @Test
    public void eachPushTypePostsItsNotificationAndItsTapOpensItsScreen() throws Exception {
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver().run(500);
        service = Robolectric.buildService(FcmMessagingServiceProxy.class).create().get();

        // The new token must be stored where DeviceUtils reads it.
        service.onNewToken("token-1");
        assertEquals("token-1", DeviceUtils.getFcmToken(app));

        // An unknown action posts nothing, so id 3 is still free for the next push.
        assertNull(deliver(3, "action", "100"));

        Notification message = deliver(3, "action", "com.zennera.ssamfi.push.action.SHOW_MAIN", "title", "Hello", "msg", "World");
        assertNotNull(message);
        assertEquals("com.zennera.ssamfi.push.action.SHOW_MAIN", tap(message).getAction());

        // ExtendMessage2 carries its own target action and URL. The tap passes them on as the
        // intent action and as EXTRA_TARGET_URL.
        Notification extend = deliver(13, "action", "ExtendMessage2", "title", "Event", "msg", "Open", "msg2", "Summary",
                "target", "com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN", "target_url", "https://api.reward-wifi.example/event");
        assertNotNull(extend);
        Intent extendScreen = tap(extend);
        assertEquals("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN", extendScreen.getAction());
        assertEquals("https://api.reward-wifi.example/event", extendScreen.getStringExtra("EXTRA_TARGET_URL"));

        // FreeFiShareReward carries no target field, yet its tap must open the reward-wifi usage
        // action.
        Notification reward = deliver(14, "action", "FreeFiShareReward", "title", "Reward", "msg", "Extended", "msg2", "Summary",
                "image_url", "https://api.reward-wifi.example/none.png", "extend_reward_end_at", "2030-01-01T00:00:00.000Z");
        assertNotNull(reward);
        assertEquals("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN", tap(reward).getAction());

        Notification tweet = deliver(15, "action", "com.zennera.ssamfi.push.action.SHOW_TWEET", "title", "Tweet", "msg", "Read",
                "target_url", "https://api.reward-wifi.example/tweet");
        assertNotNull(tweet);
        Intent tweetScreen = tap(tweet);
        assertEquals("com.zennera.ssamfi.push.action.SHOW_TWEET", tweetScreen.getAction());
        assertEquals("https://api.reward-wifi.example/tweet", tweetScreen.getStringExtra("EXTRA_TARGET_URL"));
    }
}
