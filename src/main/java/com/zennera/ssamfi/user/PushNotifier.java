/*
 * Posts, cancels and tracks the app's push notifications. Each show path builds a PushInfo with a
 * fresh id, saves it through PushInfoDao, builds a notification with createBuilder and hands it to
 * notifyPush. The saved records are shared state: notifyPush counts them to decide whether to add
 * a group summary under id 1, and removePushRecord counts them to drop it. Each push type posts
 * under a fixed notification id that its cancel method clears along with the type's records. Image
 * pushes go through a loader and a Glide target that call back into the matching show method.
 */
package com.zennera.ssamfi.user;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.zennera.ssamfi.database.DatabaseHelper;
import com.zennera.ssamfi.database.PushAdShopDao;
import com.zennera.ssamfi.database.PushInfoDao;
import com.zennera.ssamfi.receiver.PushReceiver2;
import com.zennera.ssamfi.config.PushInfo;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.toast.ConnectionStateToast;
import com.zennera.ssamfi.wifi.gson.ConnectionInfo;
import com.zennera.ssamfi.wifi.model.WifiType;
import com.zennera.wifi.R;

import java.util.List;

public class PushNotifier {

    /**
     * Deletes every record of the given type, then cancels the group summary (id 1, posted by
     * notifyPush) once no record is left; while other records remain the summary stays. A database
     * failure is printed and swallowed, so the caller's cancel still goes through.
     */
    protected static void removePushRecord(final Context context, final String type) {
        try {
            PushInfoDao dao = new PushInfoDao(context);

            dao.deletePushInfos(type);

            int pushInfoCount = dao.countPushInfos();
            if (pushInfoCount == 0) {
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content-ad path: the notification id is first scaled by getNotificationId (4 becomes 492),
     * and the records removed are those whose type is "ContentAd." followed by the given type.
     */
    public static void cancelNotification(final Context context, final String type, int notificationId) {
        notificationId = getNotificationId(notificationId);
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        removePushRecord(context, getContentAdKey(type));
    }

    /**
     * Called when content-ad notices are switched off: cancels each stored content-ad notification
     * (its record id is the content ad's index) and removes its record.
     */
    public static void setUp(final Context context) {
        // The prefix is "ContentAd."; a record of type "ContentAd.7" passes type "7" to
        // cancelNotification.
        String prefix = getContentAdKey("");
        for (PushInfo info : new PushInfoDao(context).queryPushInfos(null, null, null)) {
            if (info.type != null && info.type.startsWith(prefix)) {
                // info.id must be a decimal int; otherwise parseInt throws NumberFormatException,
                // which leaves this method and skips the remaining records. The list was fetched
                // before the loop, so records deleted by cancelNotification do not disturb the
                // iteration.
                cancelNotification(context, info.type.substring(prefix.length()), Integer.parseInt(info.id));
            }
        }
    }

    /**
     * Each cancel method pairs one fixed notification id with one record type; id 7 is the one
     * showConnectionPush posts under.
     */
    public static void cancelConnection(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(7);
        removePushRecord(context, PushInfo.PushType.Connection.name());
    }

    public static void cancelAdvancedMode(final Context context, String pushId) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(10);
        removePushRecord(context, PushInfo.PushType.AdvancedMode.name());
    }

    /**
     * With findPushId set, id 10 is cancelled only if an AdvancedMode record exists: an empty
     * query makes get(0) throw, which is swallowed and leaves pushInfo null. Without findPushId
     * the cancel happens unconditionally.
     */
    public static void cancelAdvancedModePush(final Context context, boolean findPushId) {
        PushInfo pushInfo = null;
        if (findPushId) {
            PushInfoDao dao = new PushInfoDao(context);
            try {
                pushInfo = dao.queryPushInfos(" WHERE type='" + PushInfo.PushType.AdvancedMode.name() + "'", null, null).get(0);
            } catch (Exception e) {
            }
            if (pushInfo != null) {
                cancelAdvancedMode(context, pushInfo.id);
            }
        } else {
            cancelAdvancedMode(context, null);
        }
    }

    /**
     * Cancels id 6 and removes the DataUsage records.
     */
    public static void cancelDataUsage(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(6);
        removePushRecord(context, PushInfo.PushType.DataUsage.name());
    }

    /**
     * Id 3 is the one showMessagePush posts under.
     */
    public static void cancelMessage(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(3);
        removePushRecord(context, PushInfo.PushType.Message.name());
    }

    /**
     * Id 2 is the one showLocationPush posts under.
     */
    public static void cancelLocation(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(2);
        removePushRecord(context, PushInfo.PushType.Location.name());
    }

    /**
     * Cancels id 8 and removes the RewardAd records.
     */
    public static void cancelRewardAd(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(8);
        removePushRecord(context, PushInfo.PushType.RewardAd.name());
    }

    /**
     * Stores the date under RewardAdIgnoredTodayDate in the ssamfi.push.pref preferences; apply()
     * updates the in-memory value at once and writes to disk asynchronously.
     */
    public static void setRewardAdIgnoredDate(final Context context, long date) {
        SharedPreferences pref = context.getSharedPreferences("ssamfi.push.pref", Context.MODE_PRIVATE);
        pref.edit().putLong("RewardAdIgnoredTodayDate", date).apply();
    }

    /**
     * Cancels id 9 and removes the OfferwallShop records.
     */
    public static void cancelOfferwallShop(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(9);
        removePushRecord(context, PushInfo.PushType.OfferwallShop.name());
    }

    /**
     * Id 13 is the one showExtendMessage posts under.
     */
    public static void cancelExtendMessage(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(13);
        removePushRecord(context, PushInfo.PushType.ExtendMessage.name());
    }

    /**
     * Id 14 is the one showFreeFiShareReward posts under.
     */
    public static void cancelFreeFiShareReward(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(14);
        removePushRecord(context, PushInfo.PushType.FreeFiShareReward.name());
    }

    /**
     * Id 15 is the one showAdShop posts under.
     */
    public static void cancelAdShop(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(15);
        removePushRecord(context, PushInfo.PushType.AdShop.name());
    }

    /**
     * Tweet pushes share notification id 15 with ad-shop pushes, so this also removes a visible
     * ad-shop notification, though only the Tweet records are deleted.
     */
    public static void cancelTweet(final Context context) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(15);
        removePushRecord(context, PushInfo.PushType.Tweet.name());
    }

    /**
     * Saves the record on the background executor, then runs ExtendMessagePushLoader on the UI
     * thread; because the second step is onSuccessTask, a failed save means no notification. The
     * try guards only the synchronous part, such as md5WithTimestamp throwing; errors inside the
     * tasks stay in the Bolts task and are not reported here.
     */
    public static void registerExtendMessage(final Context context, final String title, final String message, final String summaryText, final String imageUrl, final String targetAction, final String targetUrl, final String channelId) {
        try {
            final PushInfo pushInfo = new PushInfo();
            pushInfo.type = PushInfo.PushType.ExtendMessage.name();
            pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.ExtendMessage.name());
            pushInfo.title = title;
            pushInfo.message = message;
            pushInfo.bigTitle = title;
            pushInfo.summaryText = summaryText;
            pushInfo.imageUrl = imageUrl;

            // The record must be stored before the loader runs, because notifyPush decides about
            // the group summary by counting stored records.
            bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                    PushInfoDao dao = new PushInfoDao(context);
                    dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                    return bolts.Task.forResult(null);
                }
            }, bolts.Task.BACKGROUND_EXECUTOR).onSuccessTask(new ExtendMessagePushLoader(pushInfo, context, targetAction, targetUrl, channelId), bolts.Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * Same save-then-load chain as registerExtendMessage, ending in ShareRewardPushLoader; a null
     * or empty title or message drops the push before any record is saved.
     */
    public static void registerFreeFiShareReward(final Context context, final String title, final String message, final String summaryText, final String imageUrl) {
        if (title == null || title.isEmpty() || message == null || message.isEmpty()) {
            return;
        }
        try {
            final PushInfo pushInfo = new PushInfo();
            pushInfo.type = PushInfo.PushType.FreeFiShareReward.name();
            pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.FreeFiShareReward.name());
            pushInfo.title = title;
            pushInfo.message = message;
            pushInfo.bigTitle = title;
            pushInfo.summaryText = summaryText;
            pushInfo.imageUrl = imageUrl;

            bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                    PushInfoDao dao = new PushInfoDao(context);
                    dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                    return bolts.Task.forResult(null);
                }
            }, bolts.Task.BACKGROUND_EXECUTOR).onSuccessTask(new ShareRewardPushLoader(pushInfo, context), bolts.Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the task-based pushes, this saves the record and posts on the calling thread. Any
     * failure, from a string lookup, the save or notifyPush, is swallowed and nothing further
     * happens, including the analytics event.
     */
    public static void showLocationPush(final Context context) {
        try {
            final PushInfo pushInfo = new PushInfo();
            pushInfo.type = PushInfo.PushType.Location.name();
            pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.Location.name());
            pushInfo.title = context.getString(R.string.push_location_service_title);
            pushInfo.message = context.getString(R.string.push_location_service_message);
            pushInfo.detailMessage = context.getString(R.string.push_location_service_detail_message);

            PushInfoDao dao = new PushInfoDao(context);
            dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

            final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.app_name), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), pushInfo.title, pushInfo.message, PushChannels.Warning);

            Intent intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.LOCATION_CONFIRMED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            // Both PendingIntents use request code 0 and stay distinct only because their actions
            // differ; FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with the same action,
            // so only the newest location notification carries a live intent with its push id.
            PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.LOCATION_REMOVED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The LOCATION_CONFIRMED broadcast is what a tap sends and LOCATION_REMOVED is what a
            // swipe sends; every show method here pairs its CONFIRMED and REMOVED actions the same
            // way.
            nb.setContentIntent(piDelete);
            nb.setDeleteIntent(piContent);

            // Expanded, the notification shows the longer detailMessage under the title;
            // collapsed, the short message set by createBuilder remains.
            NotificationCompat.BigTextStyle s = new NotificationCompat.BigTextStyle(nb);
            s.setBigContentTitle(pushInfo.title);
            s.bigText(pushInfo.detailMessage);
            nb.setStyle(s);

            notifyPush(context, 2, nb);

            DeviceUtils.trackEventByResId(context, R.string.ga_v2_push, R.string.ga_v2_push_location_step01_action, R.string.ga_v2_push_location_step01_action_push);
        } catch (Exception e) {
        }
    }

    /**
     * Drops the push unless both title and message are non-empty. The record is built and saved on
     * the background executor and handed on as the task result.
     */
    public static void showMessagePush(final Context context, final String messageId, final String title, final String message) {

        if (title == null || title.isEmpty() || message == null || message.isEmpty()) {
            return;
        }

        // Building the PushInfo inside the task keeps md5WithTimestamp and the database write off
        // the caller's thread; an exception there faults the task instead of reaching the caller.
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<PushInfo>>() {
            @Override
            public bolts.Task<PushInfo> then(bolts.Task<Object> task) throws Exception {
                final PushInfo pushInfo = new PushInfo();
                pushInfo.type = PushInfo.PushType.Message.name();
                pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.Message.name());
                pushInfo.title = title;
                pushInfo.message = message;

                PushInfoDao dao = new PushInfoDao(context);
                dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                return bolts.Task.forResult(pushInfo);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWithTask(new bolts.Continuation<PushInfo, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<PushInfo> task) throws Exception {
                // continueWithTask runs even when the save failed, hence this check; a fault or a
                // null result ends the chain with no notification.
                if (task.isFaulted()) {
                    return null;
                }

                PushInfo pushInfo = task.getResult();
                if (pushInfo == null) {
                    return null;
                }

                // Uses the title and message parameters, which equal the fields just saved in the
                // record.
                final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.app_name), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), title, message, PushChannels.Default);

                Intent intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.MESSAGE_CONFIRMED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.MESSAGE_REMOVED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                nb.setContentIntent(piDelete);
                nb.setDeleteIntent(piContent);

                notifyPush(context, 3, nb);

                DeviceUtils.trackEventByResId(context, R.string.ga_v2_push, R.string.ga_v2_push_message_step01_action, R.string.ga_v2_push_message_step01_action_push);

                return null;
            }
        });
    }

    /**
     * Skipped when the connected-notice setting is off; if reading that setting throws, the push
     * goes ahead anyway. A null connectionInfo also skips it, before any record is written.
     */
    public static void showConnectionPush(final Context context, final ConnectionInfo connectionInfo) {
        try {
            if (!AppConfig2.getWifiConnectedNoticeState(context)) {
                return;
            }
        } catch (Exception e) {
        }
        if (connectionInfo == null) {
            return;
        }

        // The record carries only type and id; the texts are built later from connectionInfo on
        // the UI thread.
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<PushInfo>>() {
            @Override
            public bolts.Task<PushInfo> then(bolts.Task<Object> task) throws Exception {
                final PushInfo pushInfo = new PushInfo();
                pushInfo.type = PushInfo.PushType.Connection.name();
                pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.Connection.name());

                PushInfoDao dao = new PushInfoDao(context);
                dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                return bolts.Task.forResult(pushInfo);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWithTask(new bolts.Continuation<PushInfo, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<PushInfo> task) throws Exception {
                // As in showMessagePush, a failed or empty save stops here, so neither the
                // notification nor the dialog appears.
                if (task.isFaulted()) {
                    return null;
                }

                PushInfo pushInfo = task.getResult();
                if (pushInfo == null) {
                    return null;
                }

                final String message = context.getString(R.string.push_connection_message_for_common, connectionInfo.getSsid());
                final String title;
                final Bitmap wifiBitmap;
                // Public networks get the red icon; otherwise Locked maps to blue and every other
                // type to green, with a fallback title for types other than Locked and Unlocked.
                if (connectionInfo.getType() == WifiType.Public) {
                    title = context.getString(R.string.push_connection_title_for_public);
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_icon02_red);
                } else {
                    if (connectionInfo.getType() == WifiType.Locked) {
                        title = context.getString(R.string.push_connection_title_for_close_with_system);
                    } else if (connectionInfo.getType() == WifiType.Unlocked) {
                        title = context.getString(R.string.push_connection_title_for_open_with_system);
                    } else {
                        title = context.getString(R.string.push_connection_title_for_unknown_with_freefi);
                    }
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(),
                            connectionInfo.getType() == WifiType.Locked ? R.drawable.wifi_icon02_blue : R.drawable.wifi_icon02_green);
                }

                // The title doubles as the ticker, and the network icon replaces the app icon as
                // the large icon.
                final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, title, wifiBitmap, title, message, PushChannels.Wifi);

                Intent intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.CONNECTION_CONFIRMED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.CONNECTION_REMOVED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                nb.setContentIntent(piDelete);
                nb.setDeleteIntent(piContent);

                notifyPush(context, 7, nb);

                // After posting under id 7, the same network is announced again through the toast
                // dialog, which showConnectionDialog queues as a further UI-thread task.
                showConnectionDialog(context, connectionInfo);

                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Called by ExtendMessagePushLoader or its image target after registerExtendMessage saved the
     * record, so notifyPush's count already includes this push. A null channelId falls back to the
     * default channel. Exceptions are swallowed.
     */
    protected static void showExtendMessage(final Context context, final PushInfo pushInfo, final Bitmap bigPhoto, final String targetAction, final String targetUrl, final String channelId) {
        try {
            final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.push_ticker), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), pushInfo.title, pushInfo.message, channelId == null ? PushChannels.Default : channelId);

            Intent intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.EXTEND_MESSAGE_CONFIRMED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            // Target action and URL ride only on the tap intent, and only when non-empty, so the
            // receiver finds them absent rather than empty.
            if (targetAction != null && ! targetAction.isEmpty()) {
                intent.putExtra("EXTRA_TARGET_ACTION", targetAction);
            }
            if (targetUrl != null && ! targetUrl.isEmpty()) {
                intent.putExtra("EXTRA_TARGET_URL", targetUrl);
            }
            PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.EXTEND_MESSAGE_REMOVED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            nb.setContentIntent(piDelete);
            nb.setDeleteIntent(piContent);

            // Without a bitmap (no URL, or a failed load) the notification keeps the plain layout;
            // with one, bigTitle and summaryText head the expanded picture.
            if (bigPhoto != null) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle(nb);
                s.setBigContentTitle(pushInfo.bigTitle);
                s.setSummaryText(pushInfo.summaryText);
                s.bigPicture(bigPhoto);
                nb.setStyle(s);
            }

            notifyPush(context, 13, nb);

            DeviceUtils.trackEventByResId(context, R.string.ga_v2_push, R.string.ga_v2_push_extend_message_step01_action, R.string.ga_v2_push_extend_message_step01_action_push);
        } catch (Exception e) {
        }
    }

    /**
     * Reached from ShareRewardPushLoader or its image target; the reward channel is one of those
     * createBuilder creates with high importance.
     */
    protected static void showFreeFiShareReward(final Context context, final PushInfo pushInfo, final Bitmap bigPhoto) {
        if (pushInfo == null) {
            return;
        }

        try {
            final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.push_freefi_share_received_ticker), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), pushInfo.title, pushInfo.message, PushChannels.Reward);

            // Wrapped separately so a failure here only loses this setting and the notification is
            // still posted.
            try {
                nb.setDefaults(2);
            } catch (Exception e) {
            }

            Intent intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_CONFIRMED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            intent = new Intent(context, PushReceiver2.class);
            intent.setAction("com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_REMOVED");
            intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
            PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            nb.setContentIntent(piDelete);
            nb.setDeleteIntent(piContent);

            if (bigPhoto != null) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle(nb);
                s.setBigContentTitle(pushInfo.bigTitle);
                s.setSummaryText(pushInfo.summaryText);
                s.bigPicture(bigPhoto);
                nb.setStyle(s);
            }

            notifyPush(context, 14, nb);

            DeviceUtils.trackEventByResId(context, R.string.ga_v2_push, R.string.ga_v2_push_freefi_share_reward_step01_action, R.string.ga_v2_push_freefi_share_reward_step01_action_push);
        } catch (Exception e) {
        }
    }

    /**
     * Has no try block, so an exception reaches the caller, the Glide target callback or the Bolts
     * task in AdShopPushLoader. Posts under id 15 on the information channel and records no
     * analytics event.
     */
    protected static void showAdShop(final Context context, final PushInfo pushInfo, final Bitmap bigPhoto) {
        if (pushInfo == null) {
            return;
        }
        final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.ad_shop_push_ticker), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), pushInfo.title, pushInfo.message, PushChannels.Information);

        Intent intent = new Intent(context, PushReceiver2.class);
        intent.setAction("com.zennera.ssamfi.push.action.ADSHOP_CONFIRMED");
        intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
        PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        intent = new Intent(context, PushReceiver2.class);
        intent.setAction("com.zennera.ssamfi.push.action.ADSHOP_REMOVED");
        intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
        PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        nb.setContentIntent(piDelete);
        nb.setDeleteIntent(piContent);

        if (bigPhoto != null) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle(nb);
            s.setBigContentTitle(pushInfo.bigTitle);
            s.setSummaryText(pushInfo.summaryText);
            s.bigPicture(bigPhoto);
            nb.setStyle(s);
        }

        notifyPush(context, 15, nb);
    }


    /**
     * Only the first bundle supplies the notification texts and image URL; every bundle, the first
     * included, supplies a shop row tied to this push's id.
     */
    public static void receiveAdShop(final Context context, List<Bundle> pushParams) {
        if (pushParams == null || pushParams.size() <= 0) {
            return;
        }

        final PushInfo pushInfo = new PushInfo();
        pushInfo.type = PushInfo.PushType.AdShop.name();
        // If md5WithTimestamp throws, the push is dropped before anything is stored.
        try {
            pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.AdShop.name());
        } catch (Exception e) {
            return;
        }

        Bundle main = pushParams.get(0);
        pushInfo.title = main.getString("push_title1");
        pushInfo.message = main.getString("push_message1");
        pushInfo.bigTitle = main.getString("push_title2");
        pushInfo.summaryText = main.getString("push_message2");
        pushInfo.imageUrl = main.getString("push_image");

        // Three steps, each skipped once an earlier one fails: save the record (background), write
        // the shops in one transaction (background), then show through AdShopPushLoader (UI
        // thread).
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                PushInfoDao dao = new PushInfoDao(context);
                dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                return bolts.Task.forResult(null);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR)
        .onSuccessTask(new bolts.Continuation<Void, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Void> task) throws Exception {
                // Every replace goes through this one database handle so all shop rows fall in the
                // same transaction.
                final SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
                final PushAdShopDao dao = new PushAdShopDao(context);

                // The list was checked non-empty, so the loop runs at least once and id ends as
                // the result of the last replace attempted.
                long id = -1;
                db.beginTransaction();
                try {
                    // Insert from last to first; stop at the first failure
                    for (int i = pushParams.size() - 1; i >= 0; i--) {
                        Bundle params = pushParams.get(i);

                        // A missing partial_distance is stored as 0.0. Example with three bundles:
                        // indexes 2, 1 and 0 are replaced in that order; if index 1 returns -1 the
                        // loop stops, index 0 is never written and the transaction is left
                        // unmarked.
                        id = dao.replaceShop(db, params.getString("shop_id"), pushInfo.id, params.getDouble("partial_distance", 0.0));
                        if (id == -1) {
                            break;
                        }
                    }
                    if (id != -1) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // endTransaction always runs; without setTransactionSuccessful it rolls back
                    // every replace made in this transaction.
                    db.endTransaction();
                }

                // Failing the task skips AdShopPushLoader, so no notification appears, while the
                // record saved in the first step stays.
                if (id < 0) {
                    return bolts.Task.forError(new Exception("replace fail"));
                }
                return bolts.Task.forResult(null);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR)
        .onSuccessTask(new AdShopPushLoader(pushInfo, context), bolts.Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Takes title and message as given, with no empty check; otherwise the same save-then-post
     * chain as showMessagePush. The tap intent always carries EXTRA_TARGET_URL, even when
     * targetUrl is null.
     */
    public static void showTweetPush(final Context context, final String title, final String message, final String targetUrl) {
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<PushInfo>>() {
            @Override
            public bolts.Task<PushInfo> then(bolts.Task<Object> task) throws Exception {
                final PushInfo pushInfo = new PushInfo();
                pushInfo.type = PushInfo.PushType.Tweet.name();
                pushInfo.id = DeviceUtils.md5WithTimestamp(PushInfo.PushType.Tweet.name());
                pushInfo.title = title;
                pushInfo.message = message;

                PushInfoDao dao = new PushInfoDao(context);
                dao.savePushInfo(pushInfo.type, pushInfo.id, pushInfo.toJson());

                return bolts.Task.forResult(pushInfo);
            }
        }, bolts.Task.BACKGROUND_EXECUTOR).continueWithTask(new bolts.Continuation<PushInfo, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<PushInfo> task) throws Exception {
                if (task.isFaulted()) {
                    return null;
                }

                PushInfo pushInfo = task.getResult();
                if (pushInfo == null) {
                    return null;
                }

                final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, context.getString(R.string.app_name), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launcher), title, message, PushChannels.Default);

                Intent intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.TWEET_CONFIRMED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                intent.putExtra("EXTRA_TARGET_URL", targetUrl);
                PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                intent = new Intent(context, PushReceiver2.class);
                intent.setAction("com.zennera.ssamfi.push.action.TWEET_REMOVED");
                intent.putExtra("EXTRA_PUSH_ID", pushInfo.id);
                PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                nb.setContentIntent(piDelete);
                nb.setDeleteIntent(piContent);

                // Id 15 is shared with showAdShop, so whichever is posted later replaces the
                // other.
                notifyPush(context, 15, nb);

                return null;
            }
        });
    }

    /**
     * Asks the smart service to redraw the ongoing notification (network state changed). Nothing
     * happens while the ongoing notification is off.
     */
    public static void updateNotification(final Context context) {
        // Any exception from starting the service action is ignored.
        try {
            SmartService3.startSmartServiceAction(context, "com.zennera.ssamfi.action.OGN_UPDATE");
        } catch (Exception ignored) {
        }
    }

    /**
     * On the background executor, cancels each fixed push id, including the group summary id 1,
     * then deletes every stored record so the next notifyPush counts from zero.
     */
    public static void clearAllNotifications(final Context context) {
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                notificationManager.cancel(2);
                notificationManager.cancel(8);
                notificationManager.cancel(7);
                notificationManager.cancel(4);
                notificationManager.cancel(6);
                notificationManager.cancel(9);
                notificationManager.cancel(3);
                notificationManager.cancel(5);
                notificationManager.cancel(10);
                notificationManager.cancel(13);
                notificationManager.cancel(14);
                notificationManager.cancel(15);
                notificationManager.cancel(15);

                PushInfoDao dao = new PushInfoDao(context);
                dao.clearPushInfos();
                return null;
            }
        }, bolts.Task.BACKGROUND_EXECUTOR);
    }

    // WifiDialog
    public static void showConnectionDialog(final Context context, final ConnectionInfo connectionInfo) {
        // Posts to the UI thread so it can be called from any thread. The type-to-title mapping
        // matches showConnectionPush but uses the icon03 drawables and a message colour per type:
        // accent for public, color08 for locked, color07 otherwise.
        bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
            @Override
            public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                final String message = context.getString(R.string.push_connection_message_for_common, connectionInfo.getSsid());
                final String title;
                final Bitmap wifiBitmap;
                final int messageColorId;
                if (connectionInfo.getType() == WifiType.Public) {
                    title = context.getString(R.string.push_connection_title_for_public);
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_icon03_red);
                    messageColorId = R.color.ssamfi_accent;
                } else if (connectionInfo.getType() == WifiType.Locked) {
                    title = context.getString(R.string.push_connection_title_for_close_with_system);
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_icon03_blue);
                    messageColorId = R.color.ssamfi_color08;
                } else if (connectionInfo.getType() == WifiType.Unlocked) {
                    title = context.getString(R.string.push_connection_title_for_open_with_system);
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_icon03_green);
                    messageColorId = R.color.ssamfi_color07;
                } else {
                    title = context.getString(R.string.push_connection_title_for_unknown_with_freefi);
                    wifiBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi_icon03_green);
                    messageColorId = R.color.ssamfi_color07;
                }

                // Passing 0 as the right icon leaves the check icon hidden.
                showWifiDialog(context, wifiBitmap,
                        title, R.color.ssamfi_color06, message, messageColorId,0);

                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A colour or icon resource id of 0 keeps the toast's own default; the icon, title and message
     * are always set before show().
     */
    protected static void showWifiDialog(final Context context, final Bitmap wifiBitmap, final String title, final int titleColorResId,
                                      final String message, final int messageColorResId, final int rightIconResId) {
        final ConnectionStateToast toast = new ConnectionStateToast(context);
        toast.setIcon(wifiBitmap);
        toast.setTitle(title);
        toast.setMessage(message);
        if(titleColorResId != 0){
            toast.setTitleColor(titleColorResId);
        }
        if (messageColorResId != 0) {
            toast.setMessageColor(messageColorResId);
        }
        if (rightIconResId != 0) {
            toast.showCheckIcon(rightIconResId);
        }
        toast.show();
    }

    public static void cancelNonOfferFreeFiPush(final Context context) {
    }


    // Group: from API 24 on, several stored pushes are bundled under a summary notification
    protected synchronized static void notifyPush(final Context context, final int id, final NotificationCompat.Builder notificationBuilder) {
        if (notificationBuilder == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, notificationBuilder.build());
        } else {
            notificationBuilder.setGroup("FREEFI_PUSH_GROUP");
            bolts.Task.forResult(null).onSuccessTask(new bolts.Continuation<Object, bolts.Task<Void>>() {
                @Override
                public bolts.Task<Void> then(bolts.Task<Object> task) throws Exception {
                    // Counts all stored records, not visible notifications. With none, nothing is
                    // posted, so callers must save their record first; with exactly one, this
                    // notification is posted alone; with two or more, the summary under id 1 is
                    // posted or refreshed before it.
                    PushInfoDao dao = new PushInfoDao(context);
                    List<PushInfo> pushInfos = dao.queryPushInfos(null, null, null);
                    if (pushInfos != null && pushInfos.size() > 0) {
                        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (pushInfos.size() == 1) {
                            nm.notify(id, notificationBuilder.build());
                        } else {
                            Intent intent = new Intent(context, PushReceiver2.class);
                            intent.setAction("com.zennera.ssamfi.push.action.GROUP_CONFIRMED");
                            // The summary's tap intent gets a fresh id of its own; its delete
                            // intent carries no push id.
                            intent.putExtra("EXTRA_PUSH_ID", DeviceUtils.md5WithTimestamp("Group"));
                            PendingIntent piDelete = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            intent = new Intent(context, PushReceiver2.class);
                            intent.setAction("com.zennera.ssamfi.push.action.GROUP_REMOVED");
                            PendingIntent piContent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                            // No ticker, icon, title or text, so the sub text labels the group;
                            // setAutoCancel(false) keeps the summary when tapped, leaving its
                            // removal to removePushRecord or clearAllNotifications.
                            final NotificationCompat.Builder nb = PushNotifier.createBuilder(context, null, null, null, null, PushChannels.Default);
                            nb.setAutoCancel(false);
                            nb.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.ssamfi_accent));
                            nb.setSubText(context.getString(R.string.push_title));
                            nb.setGroupSummary(true);
                            nb.setGroup("FREEFI_PUSH_GROUP");

                            nb.setContentIntent(piDelete);
                            nb.setDeleteIntent(piContent);

                            // Summary first, then the child, both in FREEFI_PUSH_GROUP.
                            nm.notify(1, nb.build());
                            nm.notify(id, notificationBuilder.build());
                        }
                    }

                    return null;
                }
            }, bolts.Task.BACKGROUND_EXECUTOR);
        }
    }

    /**
     * On API 26+ channelId must be non-null because equals is called on it. Every builder
     * auto-cancels on tap, is stamped with the current time and uses the small push icon; a null
     * ticker, photo, title or message is left unset, which the group summary relies on.
     */
    protected static NotificationCompat.Builder createBuilder(final Context context, final String ticker, final Bitmap photo, final String title, final String message, final String channelId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance for the point-shop, wifi-shop, wifi-point-shop and reward channels,
            // low for the rest. It only counts the first time: createChannel does nothing once the
            // channel exists, so changing it here leaves existing installs unchanged.
            PushNotifier.createChannel(context, channelId, (channelId.equals(PushChannels.PointShop) || channelId.equals(PushChannels.WifiShop) || channelId.equals(PushChannels.WifiPointShop) || channelId.equals(PushChannels.Reward)) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, channelId);
        nb.setWhen(System.currentTimeMillis());
        nb.setAutoCancel(true);
        nb.setVisibility(Color.WHITE);
        nb.setPriority(1);
        nb.setSmallIcon(R.drawable.push_small_icon);

        if (ticker != null) {
            nb.setTicker(ticker);
        }
        if (photo != null) {
            nb.setLargeIcon(photo);
        }
        if (title != null) {
            nb.setContentTitle(title);
        }
        if (message != null) {
            nb.setContentText(message);
        }

        return nb;
    }

    /**
     * Needs API 26; createBuilder checks the level before calling. Names come from string
     * resources by channel id, and any id not in the switch, the default channel's included, gets
     * the default name.
     */
    @TargetApi(26)
    public static void createChannel(final Context context, final String channelId, final int importance) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager.getNotificationChannel(channelId) == null){
            String channelName;
            switch (channelId) {
                case PushChannels.Information:
                    channelName = context.getString(R.string.noti_channel_info);
                    break;
                case PushChannels.WifiShop:
                    channelName = context.getString(R.string.noti_channel_wifi_shop);
                    break;
                case PushChannels.PointShop:
                    channelName = context.getString(R.string.noti_channel_point_shop);
                    break;
                case PushChannels.Reward:
                    channelName = context.getString(R.string.noti_channel_reward);
                    break;
                case PushChannels.Wifi:
                    channelName = context.getString(R.string.noti_channel_wifi);
                    break;
                case PushChannels.Warning:
                    channelName = context.getString(R.string.noti_channel_warning);
                    break;
                case PushChannels.PointShopDefault:
                    channelName = context.getString(R.string.noti_channel_point_shop_default);
                    break;
                case PushChannels.Widget:
                    channelName = context.getString(R.string.noti_channel_widget);
                    break;
                case PushChannels.Smartservice:
                    channelName = context.getString(R.string.noti_channel_smartservice);
                    break;
                case PushChannels.WifiPointShop:
                    channelName = context.getString(R.string.noti_channel_wifi_point_shop);
                    break;
                default:
                    channelName = context.getString(R.string.noti_channel_default);
                    break;
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values are milliseconds alternating wait and vibrate, starting with a wait: 100 off,
            // 200 on, 100 off, 200 on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});

            // Each new channel also gets red lights and is hidden on the lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Deprecated
    public static String getContentAdKey(String key) {
        return PushInfo.PushType.ContentAd.name() + "." + key;
    }

    public static NotificationManager getNotificationManager(final Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The argument is used as a channel id, one of the PushChannels strings; the result is null if
     * no channel with that id exists yet.
     */
    public static NotificationChannel getChannel(final Context context, final String channelName){
        return getNotificationManager(context).getNotificationChannel(channelName);
    }

    // Content ad notification ids are derived from the given id
    public static int getNotificationId(int id) {
        // Example: 5 gives 615. Ids above 17459216 overflow int and wrap around.
        return id * 123;
    }
}

/**
 * Channel ids passed to createBuilder; on API 26+ Android stores channels under these strings, so
 * changing a value makes createChannel register a new channel while the old one stays.
 */
class PushChannels {
    public final static String Default = "noti.channel.deafult";
    public final static String Widget = "noti.channel.widget";
    public final static String Information = "noti.channel.info";
    public final static String WifiShop = "noti.channel.wifi.shop";
    public final static String PointShop = "noti.channel.point.shop";
    public final static String Warning = "noti.channel.warning";
    public final static String Reward = "noti.channel.reward";
    public final static String Wifi = "noti.channel.wifi";
    public final static String PointShopDefault = "noti.channel.point.shop.default";
    public final static String Smartservice = "noti.channel.smartservice";

    public final static String WifiPointShop = "noti.channel.wifi.point.shop";
}
