/*
 * Launch screen that takes the app from start-up to its first real screen. onCreate turns away
 * rooted devices and waits for application initialization. startAfterDelay then settles the push
 * action, the guide and location permission before startSmartService calls loadServerConfig.
 * SessionStarter sends the config request held in apiRequest, and its callbacks land in
 * handleConfig or showNetworkError. handleConfig either blocks on a required update or stores the
 * returned settings. It then goes through showServerNotice and checkInstallReferrer to
 * routeByAction, which opens a sub-screen whose result handler resumes here, or queues pending
 * data for proceedToMain.
 */
package com.zennera.ssamfi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextThemeWrapper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zennera.ssamfi.user.AppConfig2;
import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.RewardPrefs;
import com.zennera.ssamfi.user.UsageTracker;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.config.PopupInfo;
import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.AppInfoRequest;
import com.zennera.ssamfi.api.AppInitResponse;
import com.zennera.ssamfi.api.EventRewardResponse;
import com.zennera.ssamfi.api.TypedContentResponse;
import com.zennera.ssamfi.api.WifiUsageInfo;
import com.zennera.ssamfi.helper.DateHelper;
import com.zennera.ssamfi.helper.DelayedRunnable;
import com.zennera.ssamfi.helper.PermissionHelper;
import com.zennera.ssamfi.helper.ShareHelper;
import com.zennera.ssamfi.service.SmartService3;
import com.zennera.ssamfi.ui.activity.BaseActivity;
import com.zennera.ssamfi.ui.activity.FriendRecommendActivity;
import com.zennera.wifi.R;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity2 extends BaseActivity {
    /**
     * Config request in flight. SessionStarter writes it, releaseRequest cancels and clears it,
     * and handleConfig reads its request params.
     */
    AppInfoRequest apiRequest = null;
    /**
     * Thread that runs the initialization poll started by startInitThread. It is null whenever no
     * poll is active, which stopInitThread relies on.
     */
    private Thread loaderThread = null;

    @Override
    protected int getLayoutId() {
        return R.layout.launcher_activity;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void proceedToMain() {
        // Navigation continues only when checkPlayServices passes; otherwise this returns without
        // calling the base navigation.
        if (!checkPlayServices()) { return; }

        super.proceedToMain();
    }

    @Override
    protected void onLocationChecked() {
        // Reports the current permission state however the check ended. The
        // broadcastLocationGranted override below then starts the service and the config load.
        broadcastLocationGranted(PermissionHelper.hasLocationPermission(this));
    }

    @Override
    public void onBannerResult(int action) {
        // The banner screen's result code is ignored, and every outcome goes on to main.
        proceedToMain();
    }

    @Override
    public void onFriendRecommendResult(int action, Intent data) {
        try {
            // This is the default when no result data arrives, so a null data intent ends in
            // proceedToMain.
            String nextPage = "com.zennera.ssamfi.push.action.SHOW_MAIN";
            if (data != null) {
                nextPage = data.getStringExtra(FriendRecommendActivity.NEXT_PAGE_KEY);
            }

            // Only the SHOW_REWARD_WIFI_USAGE_MAIN page is handled specially. Any other next page,
            // including null from a missing extra, goes to main, and so does any exception raised
            // while reading the result.
            if (nextPage != null && nextPage.equals("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN")) {
                openRewardWifi();
            }
            else {
                proceedToMain();
            }
        }
        catch (Exception e) {
            proceedToMain();
        }
    }

    @Override
    public void onGuideResult(int action) {
        // Only OK and CANCELED are handled; other result codes do nothing here.
        switch (action) {
            case Activity.RESULT_OK:
                try {
                    // The intent is rewritten so the later routeByAction call lands on
                    // SHOW_REWARD_WIFI_USAGE_MAIN. An invite launch keeps its action and gets that
                    // page as NEXT_PAGE_KEY, so the friend recommend screen receives it as its
                    // next page. Any other launch simply gets the new action.
                    Intent intent = getIntent();
                    if (intent == null) {
                        intent = new Intent();
                        setIntent(intent);
                    }

                    String nextPage = intent.getAction();
                    if (nextPage != null && nextPage.equals("com.zennera.ssamfi.push.action.SHOW_INVITE")) {
                        intent.putExtra(FriendRecommendActivity.NEXT_PAGE_KEY, "com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN");
                    }
                    else {
                        intent.setAction("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN");
                    }
                }
                catch (Exception e) {}

                // Continues the normal chain of service start, config load and eventually
                // routeByAction, which reads the intent edited above.
                startSmartService();
                break;

            case Activity.RESULT_CANCELED:
                // Cancelling the guide records the cancel event and closes the launcher.
                applyAppSettings(R.string.ga_v2_guide
                        , R.string.ga_v2_permission_guide_action
                        , R.string.ga_v2_permission_guide_action_cancel);
                finish();
                break;
        }
    }

    @Override
    public void onMapResult(int action) {
        finish();
    }

    @Override
    public void onShopResult(int action) {
        // A result code of 201 queues SHOW_EXTRANAL_OFFERWALL for the main screen and replaces any
        // earlier pending data. Other codes go to main with the pending data untouched.
        if (action == 201) {
            setPendingData(new IntentData());
            getPendingData().action = "com.zennera.ssamfi.push.action.SHOW_EXTRANAL_OFFERWALL";
        }

        proceedToMain();
    }

    /**
     * Neither argument changes the dialog, so loadServerConfig can pass a null error. The dialog
     * cannot be dismissed and its only button finishes the activity, so a failed config load
     * always ends the launch.
     */
    protected void showNetworkError(int type, ApiException error) {
        dismissLoadingDialog();

        new AlertDialog
                .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                .setMessage(R.string.http_server_error_retry2)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    protected void showServerNotice(final PopupInfo info) {
        // For an Update notice, info.value is compared with the installed version code. With
        // installed 120 and a value of 118 or 120, the notice is skipped; with a value of 121 it
        // is shown.
        if (info.type == PopupInfo.PopupType.Update && DeviceUtils.getVersionCode(this) >= Integer.valueOf(String.valueOf(info.value))) {
            //이미 최신버전으로 업데이트 되어 있는 경우 업데이트 공지는 무시한다.
            checkInstallReferrer();
        }
        else if (info.style == PopupInfo.PopupStyle.Confirm) {
            // Confirm notices get two buttons. Each button's next step comes from info.negative or
            // info.positive: None continues to checkInstallReferrer and Exit closes the launcher.
            new AlertDialog
                    .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(info.message)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (info.negative) {
                                case None:
                                    checkInstallReferrer();
                                    break;

                                case Exit:
                                    finish();
                                    break;
                            }
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For an Update notice the store page opens first. Whether the launch
                            // then continues or ends still depends on info.positive.
                            if (info.type == PopupInfo.PopupType.Update) {
                                openStorePage();
                            }

                            switch (info.positive) {
                                case None:
                                    checkInstallReferrer();
                                    break;

                                case Exit:
                                    finish();
                                    break;
                            }
                        }
                    })
                    .show();
        }
        else {
            // Any style other than Confirm gets a single button that behaves like the Confirm
            // positive button.
            new AlertDialog
                    .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(info.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (info.type == PopupInfo.PopupType.Update) {
                                openStorePage();
                            }

                            switch (info.positive) {
                                case None:
                                    checkInstallReferrer();
                                    break;

                                case Exit:
                                    finish();
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    protected void handleConfig(int type, AppInitResponse response) {
        // This runs on both the null path and the normal path, so the loading dialog from
        // loadServerConfig does not stay up.
        dismissLoadingDialog();

        // A null response skips every stored setting and goes straight to the referrer check and
        // routing.
        if (response == null) {
            checkInstallReferrer();
        }
        else {
            int versionCode = response.getVersion();
            int currentVersion = DeviceUtils.getVersionCode(this);
            // The server's version acts as a minimum: installed 118 against server 120 shows the
            // update dialog, while 120 or higher continues. The dialog cannot be cancelled and
            // both of its buttons finish the activity, so an outdated install does not reach
            // routing.
            if (currentVersion < versionCode) {
                String message = response.getVersionNotice();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.app_update);
                }

                new AlertDialog
                        .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                        .setMessage(message)
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openStorePage();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            else {
                // Each value is stored only when present and non-empty, so an empty field leaves
                // the previously stored value in place.
                String id = response.getUserId();
                if (id != null && !id.isEmpty()) {
                    ((SsamfiApplication) getApplication()).storeDeviceKey(id);
                }

                // The value from getPointManualUrl is the one stored as the session key.
                String sessionKey = response.getPointManualUrl();
                if (sessionKey != null && !sessionKey.isEmpty()) {
                    ((SsamfiApplication) getApplication()).storeSessionKey(sessionKey);
                }

                // Mode 2 is chosen in loadServerConfig when the active id or the reward id was
                // missing. In that mode the returned guest id is also stored and the application's
                // services are restarted.
                if (type == 2) {
                    String guestId = response.getGuestId();
                    if (!guestId.isEmpty()) {
                        UserPrefs.getInstance(this).setGuestId(guestId);
                    }

                    ((SsamfiApplication) getApplication()).restartServices();
                }

                // apiRequest still holds the request that produced this response, because
                // ConfigSuccessCallback calls releaseRequest only after handleConfig returns. Its
                // params are handed to clearRefreshFlags, and errors here are ignored so they
                // cannot stop the launch.
                try {
                    if (this.apiRequest != null) {
                        UserPrefs.clearRefreshFlags(this, this.apiRequest.getRequestParams());
                    }
                }
                catch (Exception e) {}

                // Each following block sits in its own try, so a malformed or missing field skips
                // only that block and not the rest of the setup.
                try {
                    String activeId = response.getRewardId();
                    String rewardId = response.getServiceId();

                    if (!activeId.isEmpty()) {
                        UserPrefs.setRewardId(this, activeId);
                    }

                    if (!rewardId.isEmpty()) {
                        // The service id is rewritten, and onAppForeground called, only when the
                        // id is new or changed. Stored B with returned B does nothing; stored B
                        // with returned C stores C and calls onAppForeground.
                        if (!UserPrefs.hasServiceId(this) || !UserPrefs.getServiceId(this).equals(rewardId)) {
                            UserPrefs.setServiceId(this, rewardId);
                            ((SsamfiApplication) getApplication()).onAppForeground();
                        }
                    }
                }
                catch (Exception e) {}

                String inviteCode = response.getUserInviteCode();
                if (!inviteCode.isEmpty()) {
                    UserPrefs.setInviteCode(this, inviteCode);
                }

                // 이벤트 리워드 메시지
                try {
                    // Only the first event in the array is read, and only when its status is 1 and
                    // its message is non-empty.
                    JSONArray events = response.getEventReward();
                    if (events != null && events.length() > 0) {
                        EventRewardResponse event = new EventRewardResponse(events.getJSONObject(0));

                        if (event.getEventStatus() == 1 && !event.getRewardMessage().isEmpty()) {
                            // Pending data and its extras are created only if missing, so an
                            // action already queued is kept and only the message is added.
                            if (getPendingData() == null) {
                                setPendingData(new IntentData());
                            }
                            if (getPendingData().extras == null) {
                                getPendingData().extras = new Bundle();
                            }
                            getPendingData().extras.putString("EXTRA_REWARD_MESSAGE", event.getRewardMessage());
                        }
                    }
                } catch (Exception e) {
                }

                //리워드 데이터 단위 기록
                try {
                    JSONObject rewardInfo = response.getWifiUsage();
                    if (rewardInfo != null) {
                        // All four reward units are written from the same response. The extend end
                        // time is stored only when present; otherwise the previous one remains.
                        WifiUsageInfo usageInfo = new WifiUsageInfo(rewardInfo);

                        RewardPrefs.setDataRewardUnit(this, usageInfo.getDataRewardUnit());
                        RewardPrefs.setPointRewardUnit(this, usageInfo.getPointRewardUnit());
                        RewardPrefs.setMaxRewardPoint(this, usageInfo.getMaxRewardPoint());
                        RewardPrefs.setTodayRewardPoint(this, usageInfo.getTodayRewardPoint());

                        String datetime = usageInfo.getExtendRewardEndAt();
                        if (datetime != null && !datetime.isEmpty()) {
                            RewardPrefs.setExtendRewardEndAtFrom(this, datetime);
                        }
                    }
                }
                catch (Exception e) {}

                //처음 실행일자
                try {
                    String dateString = response.getFirstRunAt();
                    if (dateString != null && !dateString.isEmpty()) {
                        // The date string is parsed with format 3 and stored as epoch
                        // milliseconds. If parsing fails or yields null, the exception is
                        // swallowed and nothing is stored.
                        UserPrefs.setFirstRunAt(this, DateHelper.parseDate(dateString, 3).getTime());
                    }
                } catch (Exception e) {
                }

                try {
                    // Every element of the getAppConfig array is wrapped as a TypedContentResponse
                    // and handed in one list to the ad manager's saveLocalLogs. An empty or absent
                    // array saves nothing, and one bad element abandons the whole list.
                    JSONArray logs = response.getAppConfig();

                    if (logs != null) {
                        int numItems = logs.length();
                        if (numItems > 0) {
                            List<ApiObject> objects = new ArrayList<ApiObject>();
                            for (int i = 0; i < numItems; ++i) {
                                objects.add(new TypedContentResponse(logs.getJSONObject(i)));
                            }

                            ((SsamfiApplication) getApplication()).getAdManager().saveLocalLogs(objects);
                        }
                    }
                }
                catch (Exception e) {}

                // A notice from the server takes over the flow, and showServerNotice decides
                // whether checkInstallReferrer runs next. Without a notice, the flow continues
                // directly.
                if (response.getNotice() != null) {
                    showServerNotice(new PopupInfo((JSONObject) response.getNotice()));
                }
                else {
                    checkInstallReferrer();
                }
            }
        }
    }

    protected void releaseRequest() {
        // Cancels and forgets the current request; with none pending it does nothing.
        // SessionStarter, both callbacks and onDestroy all call it.
        if (this.apiRequest != null) {
            this.apiRequest.cancel();
            this.apiRequest = null;
        }
    }

    protected void showLocationPermissionDialog() {
        // This dialog follows the location guide's first button, and nothing appears when
        // permission is already held. Its first button opens the app settings; its second
        // continues the launch without location through startSmartService.
        if (!PermissionHelper.hasLocationPermission(this)) {
            new AlertDialog
                    .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(R.string.launcher_request_location_permission_fail_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.launcher_request_location_permission_dialog_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton(R.string.launcher_request_location_permission_dialog_negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startSmartService();
                        }
                    })
                    .show();
        }
    }

    protected void startSmartService() {
        // The service is started only when it is not already running, and a failure to start is
        // ignored. The config load below runs in every case.
        if (!SmartService3.isServiceRunning(this)) {
            try {
                SmartService3.startSmartServiceAction(this, "com.zennera.ssamfi.action.SMART_SERVICE_START");
            }
            catch (Exception e) {}
        }

        loadServerConfig();
    }

    protected void loadServerConfig() {
        showLoadingDialog();

        // Both ids must be available for mode 1. For example, canUseService returning false gives
        // a null request id and mode 2, and so does a missing reward id even with a usable request
        // id.
        String requestId = UserPrefs.getInstance(this).canUseService() ? UserPrefs.getInstance(this).getActiveId() : null;
        String rewardId = UserPrefs.hasRewardId(this) ? UserPrefs.getRewardId(this) : null;
        final int mode = (requestId == null || rewardId == null) ? 2 : 1;

        // The advertising-id lookup feeds SessionStarter on the UI thread, and SessionStarter
        // builds and sends the request. Its outcome comes back through ConfigSuccessCallback or
        // ConfigErrorCallback rather than through this task chain.
        UserPrefs
                .fetchAdvertisingId(this)
                .continueWithTask(new SessionStarter(this, requestId, rewardId, mode), Task.UI_THREAD_EXECUTOR)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // A fault here means SessionStarter itself threw, because SessionStarter
                        // absorbs a failed advertising-id lookup and carries on. The network error
                        // dialog then ends the launch.
                        if (task.isFaulted()) {
                            showNetworkError(mode, null);
                        }

                        return null;
                    }
                });
    }

    protected void checkInstallReferrer() {
        // These three init calls run on every path into routing, whether or not the referrer is
        // read.
        initFpang();
        initEtcOfferwall();
        initTnk();

        // The install referrer is read only until the referrer-checked flag is set. routeByAction
        // sets that flag unless the launch is already an invite, so on a first launch both this
        // check and the one in routeByAction see false.
        if (!DeviceUtils.isReferrerChecked(this)) {
            showLoadingDialog();

            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        // Only an OK response is parsed; every other code skips straight to
                        // closing the connection and routing.
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();

                                String referrer = response.getInstallReferrer();
                                long clickTimeStamp = response.getReferrerClickTimestampSeconds();
                                long appInstallTimeStamp = response.getInstallBeginTimestampSeconds();

                                // The referrer string is parsed as JSON only if it contains
                                // template_id. Text that is not valid JSON throws JSONException,
                                // which is printed, and routing still goes on.
                                if (referrer.contains("template_id")) {
                                    try {
                                        JSONObject params = new JSONObject(referrer);
                                        String templateId = params.optString("template_id", "");

                                        // An invite-friend referrer saves the sender id and invite
                                        // code only when both are non-empty. routeByAction later
                                        // reads them back to start the invite flow.
                                        if (templateId.equals(ShareHelper.TemplateType.INVITE_FRIEND.getId())) {
                                            String senderId = params.optString("sender_id", null);
                                            String senderInviteCode = params.optString("sender_invite_code", null);

                                            if (senderId != null && !senderId.isEmpty() && senderInviteCode != null && !senderInviteCode.isEmpty()) {
                                                RewardPrefs.setFreeFiShareSenderId(LauncherActivity2.this, senderId);
                                                RewardPrefs.setFreeFiShareSenderCode(LauncherActivity2.this, senderInviteCode);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                    // The connection is closed before routing whatever the setup result, and a
                    // failure to close is ignored.
                    try {
                        referrerClient.endConnection();
                    }
                    catch (Exception e) {}

                    //다음작업 시작
                    routeByAction();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    //아무일도 하지 않고 재 연결을 시도하지 않는다.
                }
            });
        }
        else {
            // Once the referrer has been checked, routing happens without a connection or a
            // loading dialog.
            routeByAction();
        }
    }

    protected void routeByAction() {
        dismissLoadingDialog();

        // An intent is ensured here so the extras written below stay on it for the screens opened
        // later.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
            setIntent(intent);
        }

        // An absent or empty action means SHOW_MAIN.
        String action = "com.zennera.ssamfi.push.action.SHOW_MAIN";
        if (intent.getAction() != null && !intent.getAction().isEmpty()) {
            action = intent.getAction();
        }

        // On a first launch that is not already an invite, stored referrer data turns the launch
        // into an invite. For example, SHOW_SHOP with both sender values stored becomes
        // SHOW_INVITE with NEXT_PAGE_KEY set to SHOW_SHOP. SHOW_MAIN is never written as the next
        // page and is used later as the default instead.
        if (!action.equals("com.zennera.ssamfi.push.action.SHOW_INVITE")) {
            if (!DeviceUtils.isReferrerChecked(this)) {
                try {
                    String senderId = RewardPrefs.getFreeFiShareSenderId(this);
                    String senderInviteCode = RewardPrefs.getFreeFiShareSenderCode(this);

                    if (senderId != null && !senderId.isEmpty() && senderInviteCode != null && !senderInviteCode.isEmpty()) {
                        if (!action.equals("com.zennera.ssamfi.push.action.SHOW_MAIN")) {
                            intent.putExtra(FriendRecommendActivity.NEXT_PAGE_KEY, action);
                        }

                        try {
                            intent.putExtra(FriendRecommendActivity.RECOMMEND_TYPE_KEY, FriendRecommendActivity.TYPE_INVITE);
                            intent.putExtra(FriendRecommendActivity.SENDER_ID_KEY, senderId);
                            intent.putExtra(FriendRecommendActivity.SENDER_INVITE_CODE_KEY, senderInviteCode);
                        }
                        catch (Exception e) {}

                        action = "com.zennera.ssamfi.push.action.SHOW_INVITE";
                    }
                }
                catch (Exception e) {}

                // The flag is set even when no sender data was found. After one non-invite launch,
                // neither this conversion nor the referrer read in checkInstallReferrer runs
                // again.
                DeviceUtils.setReferrerChecked(this, true);
            }
        }

        // Several branches below also set the guide-checked flag, so a later launch goes to the
        // permission check in startAfterDelay instead of opening the guide.
        if (action.equals("com.zennera.ssamfi.push.action.SHOW_REWARD_WIFI_USAGE_MAIN")) {
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
            }

            openRewardWifi();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_INVITE")) {
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
            }

            // These values come from the intent extras, whether routeByAction, onGuideResult or
            // the launching intent wrote them. A missing next page defaults to SHOW_MAIN and a
            // missing type to TYPE_NONE.
            String nextPage = intent.getStringExtra(FriendRecommendActivity.NEXT_PAGE_KEY);
            if (nextPage == null || nextPage.isEmpty()) {
                nextPage = "com.zennera.ssamfi.push.action.SHOW_MAIN";
            }

            String senderId = intent.getStringExtra(FriendRecommendActivity.SENDER_ID_KEY);
            String senderInviteCode = intent.getStringExtra(FriendRecommendActivity.SENDER_INVITE_CODE_KEY);
            int recommendType = intent.getIntExtra(FriendRecommendActivity.RECOMMEND_TYPE_KEY, FriendRecommendActivity.TYPE_NONE);

            openFriendRecommend(nextPage, senderId, senderInviteCode, recommendType);
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_BLOG")) {
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
            }

            openBannerFromConfig();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_FACEBOOK")) {
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
            }

            openBannerFromConfig2();
        }
        else if (action.equals("com.zennera.ssamfi.ogn.action.LOCATION_CONFIRMED")) {
            // This push only logs a confirm event before continuing to main; no pending data is
            // queued.
            applyAppSettings(R.string.ga_v2_push, R.string.ga_v2_push_ogn_action, R.string.ga_v2_push_ogn_action_confirm);
            proceedToMain();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_WIFI")
                || action.equals("com.zennera.ssamfi.push.action.SHOW_REWARD_MAIN")
                || action.equals("com.zennera.ssamfi.push.action.SHOW_EXTRANAL_OFFERWALL")
                || action.equals("com.zennera.ssamfi.push.action.SHOW_DATA_DIARY")) {
            // These four actions are passed to the main screen unchanged, as pending data with no
            // extras, replacing whatever was pending.
            setPendingData(new IntentData());
            getPendingData().action = action;

            proceedToMain();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_SHOP")) {
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
            }

            String shopId = intent.getStringExtra("EXTRA_SHOP_ID");
            // Without a shop id nothing is queued, and main opens with the earlier pending data.
            // With one, each optional extra is copied only when non-empty, or non-zero for the
            // parent type, so absent values stay absent rather than empty.
            if (shopId != null && !shopId.isEmpty()) {
                setPendingData(new IntentData());
                getPendingData().action = action;
                getPendingData().extras = new Bundle();
                getPendingData().extras.putString("EXTRA_SHOP_ID", shopId);

                String pushId = intent.getStringExtra("EXTRA_PUSH_ID");
                String couponId = intent.getStringExtra("EXTRA_COUPON_ID");
                String shopName = intent.getStringExtra("EXTRA_SHOP_NAME");
                String distance = intent.getStringExtra("EXTRA_DISTANCE");
                int parentType = intent.getIntExtra("EXTRA_PUSH_PARENT_TYPE", 0);

                if (pushId != null && !pushId.isEmpty()) {
                    getPendingData().extras.putString("EXTRA_PUSH_ID", pushId);
                }

                if (couponId != null && !couponId.isEmpty()) {
                    getPendingData().extras.putString("EXTRA_COUPON_ID", couponId);
                }

                if (shopName != null && !shopName.isEmpty()) {
                    getPendingData().extras.putString("EXTRA_SHOP_NAME", shopName);
                }

                if (distance != null && !distance.isEmpty()) {
                    getPendingData().extras.putString("EXTRA_DISTANCE", distance);
                }

                if (parentType != 0) {
                    getPendingData().extras.putInt("EXTRA_PUSH_PARENT_TYPE", parentType);
                }
            }

            proceedToMain();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_TWEET")) {
            // The target URL may have been copied from a target_url push extra in startAfterDelay,
            // and it may be null. The application processes it before main opens.
            String targetUrl = intent.getStringExtra("EXTRA_TARGET_URL");
            ((SsamfiApplication) getApplication()).processTargetUrl(targetUrl);

            proceedToMain();
        }
        else if (action.equals("com.zennera.ssamfi.push.action.SHOW_EXTERNAL_CONTENT")) {
            // Unlike SHOW_TWEET, this branch queues the URL for the main screen. The extras bundle
            // exists even when the URL is missing.
            setPendingData(new IntentData());
            getPendingData().action = action;
            getPendingData().extras = new Bundle();

            String targetUrl = intent.getStringExtra("EXTRA_TARGET_URL");
            if (targetUrl != null && !targetUrl.isEmpty()) {
                getPendingData().extras.putString("EXTRA_TARGET_URL", targetUrl);
            }

            proceedToMain();
        }
        else {
            proceedToMain();
        }
    }

    protected void startAfterDelay() {
        try {
            // A due daily reset of the background usage tracker is applied before anything else.
            // Any failure is ignored so it cannot block the launch.
            UsageTracker dailyUsageBackgroundTracker = ((SsamfiApplication) getApplication()).getBackgroundSession();
            if (dailyUsageBackgroundTracker != null) {
                if (dailyUsageBackgroundTracker.isDailyResetDue()) {
                    dailyUsageBackgroundTracker.restartDay();
                }
            }
        }
        catch (Exception e) {}

        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                // A push payload can carry its target in an "action" extra. It becomes the intent
                // action only when it has the com.zennera.ssamfi prefix, so routeByAction can match
                // it.
                if ((action == null || !action.startsWith("com.zennera.ssamfi"))) {
                    // 푸시 데이터의 "action" 값을 인텐트 action 으로 사용한다.
                    action = intent.getStringExtra("action");
                    if (action != null && !action.isEmpty() && action.startsWith("com.zennera.ssamfi")) {
                        intent.setAction(action);
                        // When the push action is adopted, its target_url extra is copied to
                        // EXTRA_TARGET_URL, the key that the SHOW_TWEET and SHOW_EXTERNAL_CONTENT
                        // branches of routeByAction read.
                        String targetUrl = intent.getStringExtra("target_url");
                        if (targetUrl != null && !targetUrl.isEmpty()) {
                            intent.putExtra("EXTRA_TARGET_URL", targetUrl);
                        }
                    }
                }
            }
            catch (Exception e) {}
        }

        // Below Android 6.0, location permission is granted at install, so the guide and
        // permission steps are skipped and the service starts after postDelayedTask's 50 delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    startSmartService();
                }
            }, 50);
        }
        else {
            // The flag is set before the guide opens, so the guide is shown once, and
            // onGuideResult resumes the chain.
            if (!AppConfig2.getIsUserCheckedGuide(this)) {
                AppConfig2.setIsUserCheckedGuide(this, true);
                openGuide();
            }
            else {
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        // Without location permission, the guide dialog offers two ways on: its
                        // first button leads to showLocationPermissionDialog and its second
                        // continues without location.
                        if (PermissionHelper.hasLocationPermission(LauncherActivity2.this)) {
                            startSmartService();
                        }
                        else {
                            showLocationGuideDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLocationPermissionDialog();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSmartService();
                                }
                            });
                        }
                    }
                }, 50);
            }
        }
    }

    protected void startInitThread() {
        // While the application is still initializing, polling replaces a direct start, and the
        // loading dialog covers the wait.
        showLoadingDialog();
        // 앱 초기화가 끝날 때까지 주기적으로 확인한다.

        DelayedRunnable tasks = new DelayedRunnable(200);
        tasks.setCallback(new DelayedRunnable.DelayedCallback() {
            @Override
            public void onDelayed() {
                if (((SsamfiApplication) getApplication()).isInitializing()) {
                    return;
                }

                // Once initialization has finished, the poll thread is interrupted and cleared
                // before the UI work is posted through postDelayedTask.
                stopInitThread();

                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        startAfterDelay();
                    }
                }, 10);
            }
        });

        // The DelayedRunnable runs on its own thread, which stopInitThread interrupts.
        this.loaderThread = new Thread(tasks);
        this.loaderThread.start();
    }

    protected void stopInitThread() {
        // Returns when no poll is running, so the call from the poll callback and the later one
        // from onDestroy do not collide.
        if (this.loaderThread == null) { return; }

        try {
            this.loaderThread.interrupt();
        } catch (Exception e) {
        }
        finally {
            // The field is cleared even if interrupt throws.
            this.loaderThread = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9001 goes to onPlayServicesResult(true) whatever the result code; every
        // other request goes to the base class.
        if (requestCode == 9001) {
            onPlayServicesResult(true);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rooted devices log an invalid-app event and see a dialog whose only button finishes the
        // activity. No service or config load starts.
        if (DeviceUtils.isRooted()) {
            applyAppSettings(R.string.ga_app
                    , R.string.ga_app_invalid_action
                    , R.string.ga_app_invalid_action_rooting);

            new AlertDialog
                    .Builder(new ContextThemeWrapper(this, R.style.Theme_SsamFi))
                    .setMessage(R.string.app_rooting_warning01)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else {
            // If the application is still initializing, the launch waits for it through the poll
            // thread; otherwise it proceeds directly.
            if (((SsamfiApplication) getApplication()).isInitializing()) {
                startInitThread();
            }
            else {
                startAfterDelay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the poll and cancels any in-flight config request before teardown.
        stopInitThread();
        releaseRequest();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void broadcastLocationGranted(boolean action) {
        // Every call, including the one from onLocationChecked, also starts the service and
        // reloads the config. A repeated load cancels the pending request through SessionStarter's
        // releaseRequest.
        super.broadcastLocationGranted(action);

        startSmartService();
    }
}
