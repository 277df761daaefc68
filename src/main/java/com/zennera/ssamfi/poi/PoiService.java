/*
 * Short-lived started service that runs one wifi scan or one location lookup per start command.
 * onStartCommand picks the task from the intent action. Each task shows a low-importance
 * foreground notification on its own channel, does the work on the main thread where
 * onStartCommand runs, then removes the notification and stops the service. A location lookup
 * receives a serialized list of PoiWifiInfo, a status code and an update flag as intent extras and
 * passes them to PoiLocationUpdater.
 */
package com.zennera.ssamfi.poi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zennera.ssamfi.poi.gson.PoiWifiInfo;
import com.zennera.ssamfi.poi.status.PoiStatus;
import com.zennera.wifi.R;

import java.util.List;

public class PoiService extends Service {
    /**
     * Creates the channel only when the system has none with this id. New channels use low
     * importance, with lights and vibration off and the notification hidden on the lock screen.
     */
    protected static void createNotificationChannel(
            Context context, String channelId, String channelName) {
        NotificationManager nm = getNotificationManager(context);

        NotificationChannel channel = nm.getNotificationChannel(channelId);
        if (channel == null) {
            channel = new NotificationChannel(
                    channelId, channelName, android.app.NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Ensures the channel exists before building, because on API 26 and later a notification
     * posted to an unknown channel is not shown. The builder sets only the small icon, the title
     * and the text.
     */
    protected static Notification buildNotification(
            Context context,
            String channelId,
            String channelName,
            String title,
            String message) throws Exception {
        createNotificationChannel(context, channelId, channelName);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.push_small_icon);
        builder.setContentTitle(title);
        builder.setContentText(message);

        return builder.build();
    }

    protected static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Failures while building the notification are caught and printed. In that case
     * startForeground is skipped, and the caller still goes on to its work.
     */
    protected void showForegroundNotification(
            int notificationId, String channelId, String channelName, String title, String message) {
        try {
            Notification notification = buildNotification(
                    getApplicationContext(), channelId, channelName, title, message);
            if (notification != null) {
                startForeground(notificationId, notification);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void runLocationScan(List<PoiWifiInfo> scanList, PoiStatus status, boolean isRequestUpdate) {
        // Id 4097 and the location channel keep this notification apart from the wifi scan one,
        // which uses 4096.
        showForegroundNotification(
                4097,
                "noti.channel.location.scan",
                getString(R.string.noti_channel_location_scan),
                getString(R.string.push_location_scan_title),
                getString(R.string.push_location_scan_message)
        );

        // Errors from PoiLocationUpdater are swallowed, so the notification is still removed and
        // the service is still stopped.
        try {
            PoiLocationUpdater updater = new PoiLocationUpdater(
                    getApplicationContext(), scanList, status, isRequestUpdate);

            updater.requestLocation();
        } catch (Exception ex) {
        }

        // stopForeground(true) removes the notification. stopSelf ends the service after this one
        // task, right after requestLocation returns.
        stopForeground(true);
        stopSelf();
    }

    protected void runWifiScan() {
        showForegroundNotification(
                4096,
                "noti.channel.wifi.scan",
                getString(R.string.noti_channel_wifi_scan),
                getString(R.string.push_wifi_scan_title),
                getString(R.string.push_wifi_scan_message)
        );

        try {
            // This only starts the scan. Results arrive later through the
            // SCAN_RESULTS_AVAILABLE_ACTION broadcast that PoiEventReceiver listens for, not here.
            PoiSession.startWifiScan(getApplicationContext());
        } catch (Exception ex) {
        }

        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an empty or unrecognized action, does nothing beyond the default
        // return.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && !action.isEmpty()) {
                switch (action) {
                    case "com.zennera.poi.action.WIFI_SCAN":
                        runWifiScan();
                        break;
                    case "com.zennera.poi.action.LOCATION_SCAN":
                        // Unchecked cast: the extra must have been stored as a Serializable list
                        // of PoiWifiInfo. If it is missing, scanList is null and is passed on as
                        // null.
                        List<PoiWifiInfo> scanList = (List<PoiWifiInfo>) intent.getSerializableExtra("EXTRA_POI_SCAN_LIST");
                        // A missing status extra becomes code 0 before PoiStatus.fromCode maps it,
                        // and a missing update flag becomes false.
                        PoiStatus status = PoiStatus.fromCode(intent.getIntExtra("EXTRA_POI_STATUS", 0));
                        boolean isRequestUpdate = intent.getBooleanExtra("EXTRA_REQUEST_UPDATE", false);

                        runLocationScan(scanList, status, isRequestUpdate);
                        break;
                }
            }
        }

        // The default Service result is START_STICKY, so the system may restart the service with a
        // null intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; the service is only used by starting it with intents.
        return null;
    }
}
