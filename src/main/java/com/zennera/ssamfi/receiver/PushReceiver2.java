/*
 * Turns taps and dismissals of the app's notifications into follow-up work: onReceive matches the
 * broadcast action and hands each family of actions to one protected handler. For a removal, a
 * handler mostly records a tracking event. For a confirmation, it copies selected extras from the
 * incoming intent into a new intent for LauncherActivity2, ContentAdActivity or
 * AdShopDetailActivity, starts that activity, then records a tracking event. Most handlers finish
 * by cancelling their notification through PushNotifier on a Bolts background task. Most
 * exceptions are caught and discarded, so a bad extra or a failed start never escapes onReceive.
 */
package com.zennera.ssamfi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zennera.ssamfi.LauncherActivity2;
import com.zennera.ssamfi.database.AdShopDao;
import com.zennera.ssamfi.database.PushAdShopDao;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.ui.activity.AdShopDetailActivity;
import com.zennera.ssamfi.ui.activity.ContentAdActivity;
import com.zennera.ssamfi.user.AdLogger;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.PushNotifier;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

/**
 * Has no fields, so each broadcast is handled only from its own intent and whatever the helper
 * classes keep. Every handler is protected, so a subclass can override one family of actions
 * without touching the dispatch.
 */
public class PushReceiver2 extends BroadcastReceiver {

    /**
     * The work depends only on the action string. Several action pairs share one handler, and each
     * handler compares the action again to choose between its confirm, remove or ignore branches.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Read before the action guard and passed through unchanged. It may be null when the
        // sender put no push id, and some handlers forward it to the started activity without
        // checking.
        String pushId = intent.getStringExtra("EXTRA_PUSH_ID");

        // A broadcast with no action has nothing to match, so it is dropped before the switch.
        // This also keeps the string switch from throwing on a null action.
        if(action == null || action.isEmpty())
            return;

        switch(action) {
            case "com.zennera.ssamfi.push.action.CONNECTION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.CONNECTION_REMOVED":
                handleConnectionPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.COUPON_CONNECTION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.COUPON_CONNECTION_REMOVED":
                handleCouponConnectionPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.OFFERWALL_CONNECTION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.OFFERWALL_CONNECTION_REMOVED":
                handleOfferwallConnectionPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.OFFERWALL_CONFIRMED":
            case "com.zennera.ssamfi.push.action.OFFERWALL_REMOVED":
                handleOfferwallPush(context, intent, action, pushId);
                break;

            // These four actions are accepted but do nothing. They are consumed here, so they
            // never fall through to the default content-ad check.
            case "com.zennera.ssamfi.push.action.COUPON_CONFIRMED":
            case "com.zennera.ssamfi.push.action.COUPON_REMOVED":
            case "com.zennera.ssamfi.push.action.OFFERWALL_TELECOM_CONFIRMED":
            case "com.zennera.ssamfi.push.action.OFFERWALL_TELECOM_REMOVED":
                break;

            case "com.zennera.ssamfi.push.action.MESSAGE_CONFIRMED":
            case "com.zennera.ssamfi.push.action.MESSAGE_REMOVED":
                handleMessagePush(context, intent, action);
                break;

            case "com.zennera.ssamfi.push.action.DATA_USAGE_CONFIRMED":
            case "com.zennera.ssamfi.push.action.DATA_USAGE_REMOVED":
                handleDataUsagePush(context, intent, action);
                break;

            case "com.zennera.ssamfi.push.action.LOCATION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.LOCATION_REMOVED":
                handleLocationPush(context, intent, action);
                break;

            case "com.zennera.ssamfi.push.action.ADSHOP_CONFIRMED":
            case "com.zennera.ssamfi.push.action.ADSHOP_REMOVED":
                handleAdShopPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.TWEET_CONFIRMED":
            case "com.zennera.ssamfi.push.action.TWEET_REMOVED":
                handleTweetPush(context, intent, action);
                break;

            case "com.zennera.ssamfi.push.action.GROUP_CONFIRMED":
            case "com.zennera.ssamfi.push.action.GROUP_REMOVED":
                handleGroupPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.EXTEND_MESSAGE_CONFIRMED":
            case "com.zennera.ssamfi.push.action.EXTEND_MESSAGE_REMOVED":
                handleExtendMessagePush(context, intent, action, pushId);
                break;

            // All three wifi-awaken actions, including IGNORED, reach a handler with an empty
            // body, so they currently have no effect.
            case "com.zennera.ssamfi.push.action.WIFI_AWAKEN_CONFIRMED":
            case "com.zennera.ssamfi.push.action.WIFI_AWAKEN_REMOVED":
            case "com.zennera.ssamfi.push.action.WIFI_AWAKEN_IGNORED":
                handleWifiAwakenPush(context, intent, action);
                break;

            case "com.zennera.ssamfi.push.action.REWARD_WIFI_USAGE_CONNECTION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.REWARD_WIFI_USAGE_CONNECTION_REMOVED":
                handleRewardWifiUsageConnectionPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.REWARD_AD_CONNECTION_CONFIRMED":
            case "com.zennera.ssamfi.push.action.REWARD_AD_CONNECTION_REMOVED":
                handleRewardAdConnectionPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.OGN_WIFI_POINT":
            case "com.zennera.ssamfi.push.action.OGN_EXTRA_POINT":
            case "com.zennera.ssamfi.push.action.OGN_DATA_USAGE":
                handleOgnPush(context, intent, action, pushId);
                break;

            // Advanced-mode actions reach a deprecated handler with an empty body.
            case "com.zennera.ssamfi.push.action.ADVANCED_MODE_CONNECT":
            case "com.zennera.ssamfi.push.action.ADVANCED_MODE_REMOVED":
            case "com.zennera.ssamfi.push.action.ADVANCED_MODE_CONFIRMED":
                handleAdvancedModePush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_REMOVED":
            case "com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_CONFIRMED":
                handleFreefiShareRewardPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.TEST_CONFIRMED":
            case "com.zennera.ssamfi.push.action.TEST_REMOVED":
                handleTestPush(context, intent, action, pushId);
                break;

            case "com.zennera.ssamfi.push.action.REWARD_AD_IGNORED":
            case "com.zennera.ssamfi.push.action.REWARD_AD_REMOVED":
            case "com.zennera.ssamfi.push.action.REWARD_AD_CONFIRMED":
                handleRewardAdPush(context, intent, action, pushId);
                break;

            // Content-ad actions are matched with contains rather than equality. Any action string
            // that includes either content-ad text, even with other characters around it, is
            // routed to handleContentAdPush, and every other unknown action is ignored.
            default:
                if(action.contains("com.zennera.ssamfi.push.action.CONTENT_AD_CONFIRMED") || action.contains("com.zennera.ssamfi.push.action.CONTENT_AD_REMOVED"))
                    handleContentAdPush(context, intent, action, pushId);
                break;
        }
    }

    /**
     * Opens ContentAdActivity with no extras and ignores the incoming intent, action and push id.
     * Nothing is tracked or cancelled here.
     */
    protected void handleTestPush(Context context, Intent intent, String action, String pushId) {
        Intent startIntent = new Intent(context, ContentAdActivity.class);
        // A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from such a context. CLEAR_TOP drops any activities stacked above an
        // existing instance of the target.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startIntent);
    }

    /**
     * Empty, so advanced-mode broadcasts are received and dropped without tracking or cancelling
     * anything.
     */
    @Deprecated
    protected void handleAdvancedModePush(Context context, Intent intent, String action, String pushId) {
    }

    /**
     * Tracks a removal, or opens the reward wifi-usage screen in LauncherActivity2 on confirm. It
     * then cancels the share-reward notification in the background.
     */
    protected void handleFreefiShareRewardPush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_freefi_share_reward_step02_action
                        , R.string.ga_v2_push_freefi_share_reward_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.FREEFI_SHARE_REWARD_CONFIRMED")) {
                // No push id or other extras are forwarded on this path. The launcher only sees
                // the SHOW_REWARD_WIFI_USAGE_MAIN action.
                Intent intent0 = new Intent(context, LauncherActivity2.class);
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN");

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_freefi_share_reward_step02_action
                        , R.string.ga_v2_push_freefi_share_reward_step02_action_confirm);
            }

            // This cancel is queued inside the try block. If starting the activity or tracking
            // throws first, the notification is not cancelled by this method. The continuation
            // runs on Bolts' background executor, so the receiver thread does not wait for it.
            Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Object> task) throws Exception {
                    PushNotifier.cancelFreeFiShareReward(context);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
        catch(Exception e) {

        }
    }

    /**
     * Chooses a launcher action from the three OGN actions, tracks the matching event and starts
     * LauncherActivity2. It always broadcasts the shade-collapse intent at the end, even when the
     * start failed.
     */
    protected void handleOgnPush(Context context, Intent intent, String action, String pushId) {
        try {
            Intent intent0 = new Intent(context, LauncherActivity2.class);

            if (action.equals("com.zennera.ssamfi.push.action.OGN_WIFI_POINT")) {
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN");
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v3_ogn
                        , R.string.ga_v3_ogn_action
                        , R.string.ga_v3_ogn_action_wifi_point);
            }
            else if (action.equals("com.zennera.ssamfi.push.action.OGN_EXTRA_POINT")) {
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_EXTRANAL_OFFERWALL");
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v3_ogn
                        , R.string.ga_v3_ogn_action
                        , R.string.ga_v3_ogn_action_extra_point);
            }
            else if (action.equals("com.zennera.ssamfi.push.action.OGN_DATA_USAGE")) {
                // Sets the stored mobile notice time to zero before the data diary opens. The
                // service update is then started, and the launcher is started afterwards.
                UsageTracker.setMobileNoticeAt(context, 0L);

                try {
                    // A failure to start the service is swallowed here on its own. This way the
                    // data diary screen still opens and the event is still tracked.
                    SmartService3.startSmartServiceAction(context, "com.zennera.ssamfi.action.OGN_UPDATE");
                }
                catch(Exception e) {}

                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_DATA_DIARY");
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v3_ogn
                        , R.string.ga_v3_ogn_action
                        , R.string.ga_v3_ogn_action_data_usage);
            }
            else {
                // onReceive sends only the three OGN actions to this method, so this SHOW_MAIN
                // fallback is reached only by other callers, such as a subclass passing a
                // different action.
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v3_ogn
                        , R.string.ga_v3_ogn_action
                        , R.string.ga_v3_ogn_action_main);
            }

            // The flags are set after the branch, so they apply to whichever action was chosen.
            // The intent never gets extras on this path.
            intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent0);
        }
        catch(Exception e) {}

        // Collapse the notification shade
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Handles three outcomes. Ignored stores the time, removed only tracks, and confirmed opens
     * the reward screen. The notification is cancelled in every case.
     */
    protected void handleRewardAdPush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.REWARD_AD_IGNORED")) {
                // Stores the current wall-clock time in milliseconds through PushNotifier, so it
                // is recorded at the moment the user ignored the notification.
                PushNotifier.setRewardAdIgnoredDate(context, System.currentTimeMillis());
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_reward_ad_step02_action
                        , R.string.ga_v2_push_reward_ad_step02_action_ignore);
            }
            else if(action.equals("com.zennera.ssamfi.push.action.REWARD_AD_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_reward_ad_step02_action
                        , R.string.ga_v2_push_reward_ad_step02_action_remove);
            }
            else if (action.equals("com.zennera.ssamfi.push.action.REWARD_AD_CONFIRMED")) {
                // Built with no target, because the class depends on whether a content-ad page URL
                // arrived.
                Intent intent0 = new Intent();

                String contentAdPageUrl = intent.getStringExtra("EXTRA_CONTENT_AD_PAGE_URL");
                String contentAdId = intent.getStringExtra("EXTRA_CONTENT_AD_ID");
                // -1 stands for absent. Only values above zero are forwarded below. For example,
                // an index of 0 or a missing extra is dropped, while 12 is passed on as 12.
                int contentAdIdx = intent.getIntExtra("EXTRA_CONTENT_AD_IDX", -1);

                if(contentAdPageUrl != null && !contentAdPageUrl.isEmpty()) {
                    intent0.setClass(context, ContentAdActivity.class);

                    // The id and index are copied only on the ContentAdActivity path. A
                    // LauncherActivity2 target never receives them, even when the push carried
                    // them.
                    if(contentAdIdx > 0)
                        intent0.putExtra("EXTRA_CONTENT_AD_IDX", contentAdIdx);
                    if(contentAdId != null && !contentAdId.isEmpty())
                        intent0.putExtra("EXTRA_CONTENT_AD_ID", contentAdId);
                    intent0.putExtra("EXTRA_CONTENT_AD_PAGE_URL", contentAdPageUrl);
                }
                else
                    intent0.setClass(context, LauncherActivity2.class);

                // SHOW_REWARD_MAIN is set for both targets, so ContentAdActivity also gets this
                // action along with the page URL.
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN");

                // Forwarded even when pushId is null, in which case the extra holds null.
                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_reward_ad_step02_action
                        , R.string.ga_v2_push_reward_ad_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        // Queued outside the try block, so the reward-ad notification is cancelled even when an
        // earlier step threw.
        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelRewardAd(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Needs EXTRA_CONTENT_AD_ID. On confirm it opens ContentAdActivity when a page URL is present
     * and LauncherActivity2 otherwise. Both paths carry the id and index.
     */
    protected void handleContentAdPush(Context context, Intent intent, String action, String pushId) {
        try {
            String contentAdId = intent.getStringExtra("EXTRA_CONTENT_AD_ID");
            int contentAdIdx = intent.getIntExtra("EXTRA_CONTENT_AD_IDX", -1);
            String contentAdTitle = intent.getStringExtra("EXTRA_CONTENT_AD_TITLE");

            // Returns before the cancel task is queued, so a content-ad notification without an id
            // is not cancelled by this method. An empty id still passes this check.
            if(contentAdId == null)
                return;

            // Removal is tested first with contains. The same substring matching used in onReceive
            // decides the branch here.
            if (action.contains("com.zennera.ssamfi.push.action.CONTENT_AD_REMOVED")) {
                // The index is put into the formatted action label as text. For example, 7 becomes
                // "7", and a missing index becomes "-1".
                DeviceUtils.sendTrackingBroadcast(context
                        , context.getString(R.string.ga_content_ad)
                        , context.getString(R.string.ga_content_ad_action, String.valueOf(contentAdIdx))
                        , context.getString(R.string.ga_content_ad_action_remove));
            }
            else if (action.contains("com.zennera.ssamfi.push.action.CONTENT_AD_CONFIRMED")) {
                Intent intent0 = new Intent();

                String contentAdPageUrl = intent.getStringExtra("EXTRA_CONTENT_AD_PAGE_URL");

                if(contentAdPageUrl != null && !contentAdPageUrl.isEmpty()) {
                    intent0.setClass(context, ContentAdActivity.class);

                    intent0.putExtra("EXTRA_CONTENT_AD_PAGE_URL", contentAdPageUrl);
                }
                else
                    intent0.setClass(context, LauncherActivity2.class);

                // Unlike the reward-ad path, the id and index are always forwarded here, including
                // an index of -1.
                intent0.putExtra("EXTRA_CONTENT_AD_ID", contentAdId);
                intent0.putExtra("EXTRA_CONTENT_AD_IDX", contentAdIdx);

                if(contentAdTitle != null && !contentAdTitle.isEmpty())
                    intent0.putExtra("EXTRA_CONTENT_AD_TITLE", contentAdTitle);

                // The push id is added only when non-empty, so the target sees no EXTRA_PUSH_ID
                // rather than a null one.
                if(pushId != null && !pushId.isEmpty())
                    intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.sendTrackingBroadcast(context
                        , context.getString(R.string.ga_content_ad)
                        , context.getString(R.string.ga_content_ad_action, String.valueOf(contentAdIdx))
                        , context.getString(R.string.ga_content_ad_action_confirm));
            }

            // Cancels by id and index, so only this ad's notification is targeted. It is still
            // inside the try block, so an exception earlier in the method skips it.
            Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Object> task) throws Exception {
                    PushNotifier.cancelNotification(context, contentAdId, contentAdIdx);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
        catch(Exception e) {

        }
    }

    /**
     * Empty, so all three wifi-awaken actions, including IGNORED, have no effect.
     */
    @Deprecated
    protected void handleWifiAwakenPush(Context context, Intent intent, String action) {
    }

    /**
     * Tracks removal, or on confirm opens the reward wifi-usage screen with the push id. It then
     * cancels the connection notification.
     */
    protected void handleRewardWifiUsageConnectionPush(Context context, Intent intent, String action, String pushId) {
        try {
            if(action.equals("com.zennera.ssamfi.push.action.REWARD_WIFI_USAGE_CONNECTION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_reward_wifi_usage_step02_action
                        , R.string.ga_v2_push_connect_reward_wifi_usage_step02_action_remove);
            }
            else if(action.equals("com.zennera.ssamfi.push.action.REWARD_WIFI_USAGE_CONNECTION_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN");

                // Forwarded without a null check, so a missing push id arrives as a null extra.
                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_reward_wifi_usage_step02_action
                        , R.string.ga_v2_push_connect_reward_wifi_usage_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        // Runs even if the try block threw. The same cancelConnection call is shared by the other
        // connection-type handlers.
        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelConnection(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Follows the same routing as the confirmed branch of handleRewardAdPush: ContentAdActivity
     * when a page URL exists, LauncherActivity2 otherwise, both with SHOW_REWARD_MAIN. It differs
     * only in its tracking keys and in cancelling the connection notification.
     */
    protected void handleRewardAdConnectionPush(Context context, Intent intent, String action, String pushId) {
        try {
            if(action.equals("com.zennera.ssamfi.push.action.REWARD_AD_CONNECTION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_reward_ad_step02_action
                        , R.string.ga_v2_push_connect_reward_ad_step02_action_remove);
            }
            else if(action.equals("com.zennera.ssamfi.push.action.REWARD_AD_CONNECTION_CONFIRMED")) {
                Intent intent0 = new Intent();

                String contentAdPageUrl = intent.getStringExtra("EXTRA_CONTENT_AD_PAGE_URL");
                String contentAdId = intent.getStringExtra("EXTRA_CONTENT_AD_ID");
                int contentAdIdx = intent.getIntExtra("EXTRA_CONTENT_AD_IDX", -1);

                if(contentAdPageUrl != null && !contentAdPageUrl.isEmpty()) {
                    intent0.setClass(context, ContentAdActivity.class);

                    // Zero and the -1 default are not forwarded. Only a positive index reaches
                    // ContentAdActivity.
                    if(contentAdIdx > 0)
                        intent0.putExtra("EXTRA_CONTENT_AD_IDX", contentAdIdx);
                    if(contentAdId != null && !contentAdId.isEmpty())
                        intent0.putExtra("EXTRA_CONTENT_AD_ID", contentAdId);
                    intent0.putExtra("EXTRA_CONTENT_AD_PAGE_URL", contentAdPageUrl);
                }
                else
                    intent0.setClass(context, LauncherActivity2.class);

                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN");

                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_reward_ad_step02_action
                        , R.string.ga_v2_push_connect_reward_ad_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelConnection(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Tracks removal, or on confirm opens LauncherActivity2 at a shop or at the main screen. The
     * connection notification is cancelled afterwards in every case.
     */
    protected void handleConnectionPush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.CONNECTION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_step02_action
                        , R.string.ga_v2_push_connect_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.CONNECTION_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                // Any exception while reading the shop extras falls back to SHOW_MAIN. The
                // launcher is then still started with the push id.
                try {
                    String shopid = intent.getStringExtra("EXTRA_SHOP_ID");
                    if (shopid != null && !shopid.isEmpty()) {
                        // SHOW_SHOP is used only when a non-empty shop id exists. An empty shop
                        // name is simply left out.
                        intent0.setAction("com.zennera.ssamfi.push.action.SHOW_SHOP");
                        intent0.putExtra("EXTRA_SHOP_ID", shopid);

                        String shopName = intent.getStringExtra("EXTRA_SHOP_NAME");
                        if (shopName != null && !shopName.isEmpty())
                            intent0.putExtra("EXTRA_SHOP_NAME", shopName);
                    } else
                        intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                } catch (Exception e) {
                    intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                }

                // Added after the branch, so both SHOW_SHOP and SHOW_MAIN carry the push id, which
                // may be null.
                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_step02_action
                        , R.string.ga_v2_push_connect_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelConnection(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Same shape as handleConnectionPush, with offerwall tracking keys. The confirm path always
     * uses SHOW_SHOP.
     */
    protected void handleOfferwallConnectionPush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.OFFERWALL_CONNECTION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_offerwall_step02_action
                        , R.string.ga_v2_push_connect_offerwall_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.OFFERWALL_CONNECTION_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                try {
                    String shopid = intent.getStringExtra("EXTRA_SHOP_ID");
                    if (shopid != null && !shopid.isEmpty()) {
                        intent0.putExtra("EXTRA_SHOP_ID", shopid);

                        String shopName = intent.getStringExtra("EXTRA_SHOP_NAME");
                        if (shopName != null && !shopName.isEmpty())
                            intent0.putExtra("EXTRA_SHOP_NAME", shopName);
                    }
                } catch (Exception e) {

                }

                // Set unconditionally, so with a missing or empty shop id the launcher gets
                // SHOW_SHOP without EXTRA_SHOP_ID. This differs from handleConnectionPush, which
                // falls back to SHOW_MAIN.
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_SHOP");

                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_offerwall_step02_action
                        , R.string.ga_v2_push_connect_offerwall_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelConnection(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Identical routing to handleOfferwallConnectionPush. Only the coupon tracking keys differ.
     */
    protected void handleCouponConnectionPush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.COUPON_CONNECTION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_coupon_step02_action
                        , R.string.ga_v2_push_connect_coupon_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.COUPON_CONNECTION_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                try {
                    String shopid = intent.getStringExtra("EXTRA_SHOP_ID");
                    if (shopid != null && !shopid.isEmpty()) {
                        intent0.putExtra("EXTRA_SHOP_ID", shopid);

                        String shopName = intent.getStringExtra("EXTRA_SHOP_NAME");
                        if (shopName != null && !shopName.isEmpty())
                            intent0.putExtra("EXTRA_SHOP_NAME", shopName);
                    }
                } catch (Exception e) {

                }

                // As in the offerwall variant, SHOW_SHOP is set even when no shop id was copied.
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_SHOP");

                intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_connect_coupon_step02_action
                        , R.string.ga_v2_push_connect_coupon_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelConnection(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * On confirm, forwards the push's own target action and URL to LauncherActivity2. The push id
     * is not forwarded here.
     */
    protected void handleExtendMessagePush(Context context, Intent intent, String action, String pushId) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.EXTEND_MESSAGE_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_extend_message_step02_action
                        , R.string.ga_v2_push_extend_message_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.EXTEND_MESSAGE_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                // The incoming string becomes the launcher intent's action as it is. A missing or
                // empty value falls back to SHOW_MAIN.
                String targetAction = intent.getStringExtra("EXTRA_TARGET_ACTION");
                if(targetAction != null && !targetAction.isEmpty())
                    intent0.setAction(targetAction);
                else
                    intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");

                // Copied only when non-empty, so the launcher never sees an empty target URL.
                String targetUrl = intent.getStringExtra("EXTRA_TARGET_URL");
                if(targetUrl != null && !targetUrl.isEmpty())
                    intent0.putExtra("EXTRA_TARGET_URL", targetUrl);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_extend_message_step02_action
                        , R.string.ga_v2_push_extend_message_step02_action_confirm);
            }

            // Inside the try block, so an exception while starting the activity or tracking leaves
            // the extended-message notification in place.
            Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Object> task) throws Exception {
                    PushNotifier.cancelExtendMessage(context);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
        catch(Exception e) {

        }
    }

    /**
     * Removal only tracks, and confirm opens the main screen. There is no push id parameter, so
     * nothing from the push is forwarded.
     */
    protected void handleMessagePush(Context context, Intent intent, String action) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.MESSAGE_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_message_step02_action
                        , R.string.ga_v2_push_message_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.MESSAGE_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_message_step02_action
                        , R.string.ga_v2_push_message_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelMessage(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Same pattern as handleMessagePush, with data-usage tracking keys and the data-usage cancel.
     */
    protected void handleDataUsagePush(Context context, Intent intent, String action) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.DATA_USAGE_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_data_usage_step02_action
                        , R.string.ga_v2_push_data_usage_step02_action_remove);
            } else if (action.equals("com.zennera.ssamfi.push.action.DATA_USAGE_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_data_usage_step02_action
                        , R.string.ga_v2_push_data_usage_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelDataUsage(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Only confirm has an effect beyond cancelling: it opens the tweet screen. Neither branch
     * records a tracking event, and TWEET_REMOVED just cancels the notification.
     */
    protected void handleTweetPush(Context context, Intent intent, String action) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.TWEET_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                String url = intent.getStringExtra("EXTRA_TARGET_URL");

                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_TWEET");
                // Forwarded without checking, so a missing URL arrives as a null extra.
                intent0.putExtra("EXTRA_TARGET_URL", url);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);
            }
        }
        catch(Exception e) {

        }

        // Runs for both tweet actions, because it sits outside both the action test and the try
        // block.
        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelTweet(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Confirm opens the main screen, and removal clears every notification at once. Unlike the
     * other handlers, no background cancel task is queued here.
     */
    protected void handleGroupPush(Context context, Intent intent, String action, String pushId) {
        if(action.equals("com.zennera.ssamfi.push.action.GROUP_CONFIRMED")) {
            try {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");

                // The push id is added only when non-empty.
                if(pushId != null && !pushId.isEmpty())
                    intent0.putExtra("EXTRA_PUSH_ID", pushId);

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_group_action
                        , R.string.ga_v2_push_group_action_confirm);
            }
            catch(Exception e) {

            }
        }
        else if(action.equals("com.zennera.ssamfi.push.action.GROUP_REMOVED")) {
            try {
                // Runs synchronously on the receiver's thread, not on a Bolts task. It is followed
                // by the removal tracking event.
                PushNotifier.clearAllNotifications(context);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_group_action
                        , R.string.ga_v2_push_group_action_remove);

            }
            catch(Exception e) {

            }
        }
    }

    /**
     * Same pattern as handleMessagePush, with location tracking keys and the location cancel.
     */
    protected void handleLocationPush(Context context, Intent intent, String action) {
        try {
            if (action.equals("com.zennera.ssamfi.push.action.LOCATION_REMOVED")) {
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_location_step02_action
                        , R.string.ga_v2_push_location_step02_action_remove);

            }
            else if (action.equals("com.zennera.ssamfi.push.action.LOCATION_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);
                intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_location_step02_action
                        , R.string.ga_v2_push_location_step02_action_confirm);
            }
        }
        catch(Exception e) {

        }

        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelLocation(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Runs a four-step Bolts chain entirely off the receiver thread. First it cancels the
     * notification, then it loads the rows stored for this push id. On confirm it opens the detail
     * screen for the first row's shop when that shop exists in the ad-shop table, and finally it
     * logs every row's shop id. The method returns immediately, before any step has run.
     */
    protected void handleAdShopPush(Context context, Intent intent, String action, String pushId) {
        // The continuation returns null, which Bolts treats as a completed task with a null
        // result. This lets the onSuccessTask steps below run.
        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelAdShop(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR)
        .onSuccessTask(new Continuation<Void, Task<List<Bundle>>>() {
            @Override
            public Task<List<Bundle>> then(Task<Void> task) throws Exception {
                // Stays null when the query throws. The next step turns a null or empty list into
                // a null result, so nothing is opened and nothing is logged.
                List<Bundle> rst = null;
                PushAdShopDao mDao = new PushAdShopDao(context);
                try {
                    // Single quotes are doubled so the id stays inside the SQL literal. For
                    // example, a'b becomes 'a''b'. String.valueOf turns a null push id into the
                    // text "null", so the query then looks for that literal value.
                    String whereClause = " WHERE push_id='" + String.valueOf(pushId).replace("'", "''") + "'";
                    // distance holds AdShopHelper's partial_distance, a cosine that grows as the
                    // shop gets closer, so result.get(0), the row opened on confirm, is the nearest.
                    String order = "ORDER BY distance DESC";
                    rst = mDao.queryShops(whereClause, order, null);
                }
                catch(Exception e) {}

                return Task.forResult(rst);
            }
        }, Task.BACKGROUND_EXECUTOR)
        .onSuccessTask(new Continuation<List<Bundle>, Task<List<Bundle>>>() {
            @Override
            public Task<List<Bundle>> then(Task<List<Bundle>> task) throws Exception {
                // onSuccessTask runs this only when the query step succeeded, but the list itself
                // can still be null.
                List<Bundle> result = task.getResult();

                if(result != null && result.size() > 0) {
                    if(action.equals("com.zennera.ssamfi.push.action.ADSHOP_CONFIRMED")) {
                        // Only the first row, the top row of the distance ordering, is opened.
                        // Other rows are used only for logging.
                        String shopId = result.get(0).getString("shop_id");

                        if(shopId != null && !shopId.isEmpty()) {
                            AdShopDao adShopDao = new AdShopDao(context);

                            // 1) 광고 상점이 있는지 확인
                            String whereClause = " WHERE shop_id='" + shopId.replace("'", "''") + "'";
                            List<Bundle> rst = adShopDao.queryShops(whereClause, null, null);

                            // The detail screen opens only if the shop also has a row in the
                            // ad-shop table. Otherwise the confirm opens nothing, but it is still
                            // logged below.
                            if(rst != null && rst.size() > 0) {
                                String shopName = rst.get(0).getString("shop_name");

                                Intent startIntent = new Intent(context, AdShopDetailActivity.class);
                                startIntent.putExtra("EXTRA_SHOP_ID", shopId);
                                startIntent.putExtra("EXTRA_SHOP_NAME", shopName);
                                // Needed because the start happens from a background thread with
                                // the receiver's non-activity context.
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(startIntent);
                            }
                        }
                    }

                    // The list is passed on for both confirm and removal, so the last step logs
                    // either outcome.
                    return Task.forResult(result);
                }

                // A null result tells the last step that there is nothing to log.
                return Task.forResult(null);
            }
        }, Task.BACKGROUND_EXECUTOR)
        .continueWithTask(new Continuation<List<Bundle>, Task<Void>>() {
            // Attached with continueWithTask and no executor, so it runs even when an earlier step
            // failed. In that case getResult gives null and nothing is logged. Bolts' default
            // immediate executor runs it on the thread that finished the previous step.
            @Override
            public Task<Void> then(Task<List<Bundle>> task) throws Exception {
                List<Bundle> result = task.getResult();

                if(result != null && result.size() > 0) {
                    // Decided once for the whole list. Every row is logged as confirmed, or every
                    // row as not confirmed.
                    boolean confirmed = action.equals("com.zennera.ssamfi.push.action.ADSHOP_CONFIRMED");

                    // Logs each row separately. For example, three rows for shops A, B and A
                    // produce three calls, and A is logged twice. Rows without a shop id are
                    // skipped.
                    for(Bundle bundle : result) {
                        String shopId = bundle.getString("shop_id");

                        if(shopId != null && !shopId.isEmpty()) {
                            AdLogger.logAdShopEvent(context, shopId, confirmed);
                        }
                    }
                }

                return null;
            }
        });
    }

    /**
     * Uses EXTRA_PUSH_NUMBER, the shop count, to choose both the screen and the tracking label.
     * The count defaults to 0 when absent, and the offerwall notification is cancelled afterwards.
     */
    protected void handleOfferwallPush(Context context, Intent intent, String action, String pushId) {
        try {
            int numOfShops = intent.getIntExtra("EXTRA_PUSH_NUMBER", 0);

            if (action.equals("com.zennera.ssamfi.push.action.OFFERWALL_REMOVED")) {
                // Counts of one or less, including a missing count of 0, are tracked as single
                // removals.
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_offerwall_step02_action
                        , (numOfShops > 1 ?
                        R.string.ga_v2_push_offerwall_step02_action_remove_multiple :
                        R.string.ga_v2_push_offerwall_step02_action_remove_single));
            }
            else if (action.equals("com.zennera.ssamfi.push.action.OFFERWALL_CONFIRMED")) {
                Intent intent0 = new Intent(context, LauncherActivity2.class);

                // For example, a count of 0 opens main, a count of 3 opens the push box with the
                // push id, and a count of 1 opens the shop, or main when no shop id is present.
                if (numOfShops <= 0) {
                    intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                }
                else if(numOfShops > 1) {
                    intent0.setAction("com.zennera.ssamfi.push.action.SHOW_OFFERWALL_PUSH_BOX");
                    intent0.putExtra("EXTRA_PUSH_ID", pushId);
                }
                else {
                    try {
                        String shopid = intent.getStringExtra("EXTRA_SHOP_ID");
                        if (shopid != null && !shopid.isEmpty()) {
                            intent0.setAction("com.zennera.ssamfi.push.action.SHOW_SHOP");
                            intent0.putExtra("EXTRA_SHOP_ID", shopid);

                            String shopName = intent.getStringExtra("EXTRA_SHOP_NAME");
                            // Only null is filtered here, so an empty shop name is still
                            // forwarded. The connection handlers filter empty names too.
                            if (shopName != null)
                                intent0.putExtra("EXTRA_SHOP_NAME", shopName);

                            intent0.putExtra("EXTRA_PUSH_ID", pushId);
                        } else
                            intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                    } catch (Exception e) {
                        intent0.setAction("com.zennera.ssamfi.push.action.SHOW_MAIN");
                    }
                }

                intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

                // Counts of 0 are tracked as single confirmations, even though they open the main
                // screen.
                DeviceUtils.trackEventByResId(context
                        , R.string.ga_v2_push
                        , R.string.ga_v2_push_offerwall_step02_action
                        , (numOfShops > 1 ?
                        R.string.ga_v2_push_offerwall_step02_action_confirm_multiple :
                        R.string.ga_v2_push_offerwall_step02_action_confirm_single));
            }
        }
        catch(Exception e) {

        }

        // Outside the try block, so the offerwall notification is cancelled even when routing or
        // tracking threw.
        Task.forResult(null).continueWithTask(new Continuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Object> task) throws Exception {
                PushNotifier.cancelOfferwallShop(context);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
