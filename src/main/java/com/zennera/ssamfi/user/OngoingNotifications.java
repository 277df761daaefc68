/*
 * Builds the parts of a persistent status notification: a builder on a low-importance channel, and
 * RemoteViews layouts that show the current network (Wi-Fi with its SSID and a signal icon, mobile
 * data, or none) alongside today's reward points read from RewardPrefs. The two full layouts work
 * out the same network text, icon and point badges, and wire their click areas to broadcasts sent
 * to PushReceiver2 carrying an action and a push id made fresh on each build. The simple layout
 * shows one message and sends no push id. All methods are static and keep no state of their own.
 */
package com.zennera.ssamfi.user;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.helper.CommonUtils;
import com.zennera.ssamfi.helper.NetworkUtils;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.helper.WifiUtils;
import com.zennera.ssamfi.receiver.PushReceiver2;
import com.zennera.ssamfi.config.UsageSnapshot;
import com.zennera.wifi.R;

public class OngoingNotifications {

    /**
     * Mutable wrapper whose builder stays null until buildNotification fills it.
     */
    public static class NotificationHolder {
        public NotificationCompat.Builder builder = null;
    }

    public static final CharSequence appName = "FreeFi";

    public static NotificationHolder buildNotification(Context context) {
        // On API 26 and later a notification can only post to a channel that exists, so the
        // channel is created here under the same id the builder uses below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PushNotifier.createChannel(context, "noti.channel.widget", NotificationManager.IMPORTANCE_LOW);

        NotificationHolder ogn = new NotificationHolder();

        Intent appIntent = new Intent(context, LauncherActivity2.class)
                .setAction("com.zennera.ssamfi.ogn.action.LOCATION_CONFIRMED")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        ogn.builder = new NotificationCompat.Builder(context, "noti.channel.widget");

        return ogn;
    }

    public static RemoteViews createOngoingView(Context context, UsageSnapshot usage) {
        RemoteViews ogn = new RemoteViews(context.getPackageName(), R.layout.ongoing_notification2);

        // Defaults that stay in place when neither Wi-Fi nor mobile is connected: the no-network
        // state, the Wi-Fi-off text and the level-zero icon.
        String networkStateStr = context.getString(R.string.network_state_none);
        String networkText = context.getString(R.string.ogn_network_state_wifi_off);
        boolean wifiConnected = NetworkUtils.isWifiConnected(context);
        int networkIconRes = R.drawable.ogn_wifilv_icon02_lv00;
        if (wifiConnected) {
            networkStateStr = context.getString(R.string.network_state_wifi);
            // Stays 0 when no connection info is available; that value is still passed to
            // getSignalLevel below.
            int rssi = 0;
            try {
                WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);

                // RSSI 값 읽기
                if (wifiInfo != null)
                    rssi = wifiInfo.getRssi();

                // 위치 권한 확인
                if (PermissionHelper.hasLocationPermission(context)) {
                    // The SSID is shown only when it is non-empty and not the platform's
                    // unknown-SSID placeholder; otherwise the Wi-Fi-off text is kept.
                    if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().isEmpty() && !wifiInfo.getSSID().contains("<unknown ssid>")) {
                        networkText = CommonUtils.stripQuotes(wifiInfo.getSSID());
                    }
                } else {
                    // Without location permission the text becomes a warning instead of the SSID,
                    // though the RSSI read above still drives the icon.
                    networkText = context.getString(R.string.ogn_permission_location_warning);
                }
            } catch (Exception ignored) {
                // Any failure blanks the network text; the icon is still chosen from whatever RSSI
                // was read before the failure.
                networkText = "";
            }

            int signalLevel = WifiUtils.getSignalLevel(rssi);
            // Levels 0 to 3 map to the lv01 to lv04 icons; any other level keeps the lv00 default.
            switch (signalLevel) {
                case 0:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv01;
                    break;
                case 1:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv02;
                    break;
                case 2:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv03;
                    break;
                case 3:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv04;
                    break;
            }
        } else {
            if (NetworkUtils.isMobileConnected(context)) {
                networkStateStr = context.getString(R.string.network_state_mobile);
                if (NetworkUtils.isMobileDataEnabled(context)) {
                    networkText = context.getString(R.string.ogn_network_state_moblie);
                    networkIconRes = R.drawable.ogn_mobile_icon02;
                } else {
                    // Mobile is connected but data is off: the header reads mobile while the text
                    // and the lv00 icon stay on the Wi-Fi-off defaults.
                    networkText = context.getString(R.string.ogn_network_state_wifi_off);
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        int rewardPoint = RewardPrefs.getTodayRewardPoint(context);
        int totalPoint = RewardPrefs.getTotalPoints(context);
        // Percentage of the combined total, which is 200 with the shown limits; for example 150
        // points gives (150 / 200) * 100 = 75.
        int rewardPercent = (int)(((double)rewardPoint/(double)totalPoint) * 100d);

        ogn.setTextViewText(R.id.ogn_network_header_value, networkStateStr);
        ogn.setTextViewText(R.id.ogn_network_value, networkText);
        if (networkIconRes == 0)
            ogn.setViewVisibility(R.id.ogn_network_icon, View.INVISIBLE);
        else {
            ogn.setViewVisibility(R.id.ogn_network_icon, View.VISIBLE);
            ogn.setImageViewResource(R.id.ogn_network_icon, networkIconRes);
        }
        // Stays 0 when there is no usage snapshot or the calculation throws, which hides the
        // active badge.
        int extraPoint = 0;
        if (usage != null) {
            try {
                extraPoint = RewardPrefs.calcExtraPoints(context, currentTime, usage, rewardPoint, RewardPrefs.getDataRewardUnit(context), RewardPrefs.getPointRewardUnit(context));
            } catch (Exception ignored) {}
        }
        // A positive count shows the active badge and hides the disabled one.
        if (extraPoint > 0) {
            ogn.setTextViewText(R.id.ogn_point_badge_enable, String.valueOf(extraPoint));
            ogn.setViewVisibility(R.id.ogn_point_badge_enable, View.VISIBLE);
            ogn.setViewVisibility(R.id.ogn_point_badge_disable, View.INVISIBLE);
        } else {
            ogn.setViewVisibility(R.id.ogn_point_badge_enable, View.INVISIBLE);
            // With no extension running and today's points exactly at the base limit, the disabled
            // badge shows the extra limit; in every other case its visibility is left as the
            // layout sets it.
            if (!RewardPrefs.isExtendActive(context, currentTime) && rewardPoint == RewardPrefs.getPointLimit(context)) {
                ogn.setTextViewText(R.id.ogn_point_badge_disable, String.valueOf(RewardPrefs.getExtraPointLimit(context)));
                ogn.setViewVisibility(R.id.ogn_point_badge_disable, View.VISIBLE);
            }
        }
        ogn.setTextViewText(R.id.ogn_point_header_value, rewardPercent + "%");
        // The bar's maximum is the base point limit and its progress is rewardPercent, so a
        // percentage of 50 fills half the bar.
        ogn.setProgressBar(R.id.ogn_point_progressbar, RewardPrefs.getPointLimit(context), rewardPercent, false);

        String pushId;
        try {
            // One id is shared by both broadcasts built below; if the call throws, the plain tag
            // is used as the id instead.
            pushId = DeviceUtils.md5WithTimestamp("OGN");
        } catch (Exception ignored) {
            pushId = "OGN";
        }

        Intent appIntent2 = new Intent(context, PushReceiver2.class).setAction("com.zennera.ssamfi.push.action.OGN_WIFI_POINT").putExtra("EXTRA_PUSH_ID", pushId);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent that matches this action and
        // receiver, so clicks on an older view stop delivering its stale push id. The two
        // broadcasts differ by action, so they remain separate even though both use request code
        // 0.
        PendingIntent appPendingIntent2 = PendingIntent.getBroadcast(context, 0, appIntent2, PendingIntent.FLAG_CANCEL_CURRENT);

        // The button, network area and point area all send the same broadcast.
        ogn.setOnClickPendingIntent(R.id.ogn_wifi_point_button, appPendingIntent2);
        ogn.setOnClickPendingIntent(R.id.ogn_network_container, appPendingIntent2);
        ogn.setOnClickPendingIntent(R.id.ogn_point_container, appPendingIntent2);

        Intent appIntent3 = new Intent(context, PushReceiver2.class).setAction("com.zennera.ssamfi.push.action.OGN_EXTRA_POINT").putExtra("EXTRA_PUSH_ID", pushId);
        PendingIntent appPendingIntent4 = PendingIntent.getBroadcast(context, 0, appIntent3, PendingIntent.FLAG_CANCEL_CURRENT);
        // The extra-point button gets its own action, so the receiver can tell it apart from the
        // other click areas.
        ogn.setOnClickPendingIntent(R.id.ogn_extra_point_button, appPendingIntent4);

        return ogn;
    }

    /**
     * Single-message layout whose container sends a data-usage broadcast with no push id extra.
     */
    public static RemoteViews createSimpleView(Context context, String text) {
        RemoteViews ogn = new RemoteViews(context.getPackageName(), R.layout.ongoing_notification_simple);
        ogn.setTextViewText(R.id.ogn_simple_message, text);
        ogn.setOnClickPendingIntent(R.id.ogn_simple_container,
                PendingIntent.getBroadcast(context, 0, new Intent(context, PushReceiver2.class).setAction("com.zennera.ssamfi.push.action.OGN_DATA_USAGE"), PendingIntent.FLAG_CANCEL_CURRENT));
        return ogn;
    }

    /**
     * Same network and point logic as createOngoingView, with no location-permission branch and no
     * extra-point button handler.
     */
    public static RemoteViews createReviewView(Context context, UsageSnapshot usage) {
        RemoteViews ogn = new RemoteViews(context.getPackageName(), R.layout.ongoing_notification_review);

        String networkStateStr = context.getString(R.string.network_state_none);
        String networkText = context.getString(R.string.ogn_network_state_wifi_off);
        boolean wifiConnected = NetworkUtils.isWifiConnected(context);
        int networkIconRes = R.drawable.ogn_wifilv_icon02_lv00;
        if (wifiConnected) {
            networkStateStr = context.getString(R.string.network_state_wifi);
            int rssi = 0;
            try {
                WifiInfo wifiInfo = WifiUtils.getConnectionInfo(context);
                // Unlike the ongoing view, the RSSI is read only when a usable SSID is present, so
                // an unknown SSID leaves rssi at 0 for the icon choice.
                if (wifiInfo != null && wifiInfo.getSSID() != null && !wifiInfo.getSSID().isEmpty() && !wifiInfo.getSSID().contains("<unknown ssid>")) {
                    networkText = CommonUtils.stripQuotes(wifiInfo.getSSID());
                    rssi = wifiInfo.getRssi();
                }
            } catch (Exception ignored) {
                networkText = "";
            }

            int signalLevel = WifiUtils.getSignalLevel(rssi);
            switch (signalLevel) {
                case 0:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv01;
                    break;
                case 1:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv02;
                    break;
                case 2:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv03;
                    break;
                case 3:
                    networkIconRes = R.drawable.ogn_wifilv_icon02_lv04;
                    break;
            }
        } else {
            if (NetworkUtils.isMobileConnected(context)) {
                networkStateStr = context.getString(R.string.network_state_mobile);
                if (NetworkUtils.isMobileDataEnabled(context)) {
                    networkText = context.getString(R.string.ogn_network_state_moblie);
                    networkIconRes = R.drawable.ogn_mobile_icon02;
                } else {
                    networkText = context.getString(R.string.ogn_network_state_wifi_off);
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        int rewardPoint = RewardPrefs.getTodayRewardPoint(context);
        int totalPoint = RewardPrefs.getTotalPoints(context);
        int rewardPercent = (int)(((double)rewardPoint/(double)totalPoint) * 100d);

        ogn.setTextViewText(R.id.ogn_network_header_value, networkStateStr);
        ogn.setTextViewText(R.id.ogn_network_value, networkText);
        if (networkIconRes == 0)
            ogn.setViewVisibility(R.id.ogn_network_icon, View.INVISIBLE);
        else {
            ogn.setViewVisibility(R.id.ogn_network_icon, View.VISIBLE);
            ogn.setImageViewResource(R.id.ogn_network_icon, networkIconRes);
        }
        int extraPoint = 0;
        if (usage != null) {
            try {
                extraPoint = RewardPrefs.calcExtraPoints(context, currentTime, usage, rewardPoint, RewardPrefs.getDataRewardUnit(context), RewardPrefs.getPointRewardUnit(context));
            } catch (Exception ignored) {}
        }
        if (extraPoint > 0) {
            ogn.setTextViewText(R.id.ogn_point_badge_enable, String.valueOf(extraPoint));
            ogn.setViewVisibility(R.id.ogn_point_badge_enable, View.VISIBLE);
            ogn.setViewVisibility(R.id.ogn_point_badge_disable, View.INVISIBLE);
        } else {
            ogn.setViewVisibility(R.id.ogn_point_badge_enable, View.INVISIBLE);
            if (!RewardPrefs.isExtendActive(context, currentTime) && rewardPoint == RewardPrefs.getPointLimit(context)) {
                ogn.setTextViewText(R.id.ogn_point_badge_disable, String.valueOf(RewardPrefs.getExtraPointLimit(context)));

                ogn.setViewVisibility(R.id.ogn_point_badge_disable, View.VISIBLE);
            }
        }
        ogn.setTextViewText(R.id.ogn_point_header_value, rewardPercent + "%");
        ogn.setProgressBar(R.id.ogn_point_progressbar, RewardPrefs.getPointLimit(context), rewardPercent, false);

        String pushId;
        try {
            pushId = DeviceUtils.md5WithTimestamp("OGN");
        } catch (Exception ignored) {
            pushId = "OGN";
        }

        Intent appIntent2 = new Intent(context, PushReceiver2.class).setAction("com.zennera.ssamfi.push.action.OGN_WIFI_POINT").putExtra("EXTRA_PUSH_ID", pushId);
        PendingIntent appPendingIntent2 = PendingIntent.getBroadcast(context, 0, appIntent2, PendingIntent.FLAG_CANCEL_CURRENT);

        ogn.setOnClickPendingIntent(R.id.ogn_wifi_point_button, appPendingIntent2);
        ogn.setOnClickPendingIntent(R.id.ogn_network_container, appPendingIntent2);
        ogn.setOnClickPendingIntent(R.id.ogn_point_container, appPendingIntent2);

        return ogn;
    }
}
