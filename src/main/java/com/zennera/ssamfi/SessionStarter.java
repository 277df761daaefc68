/*
 * Bolts continuation that receives the advertising-id lookup and starts the config request for
 * LauncherActivity2. It builds the parameter map, records a changed advertising id and fills in
 * version, status and last-sync values when they are absent. It then tags the map with the mode
 * and replaces the activity's apiRequest with a new AppInfoRequest wired to ConfigSuccessCallback
 * and ConfigErrorCallback.
 */
package com.zennera.ssamfi;

import com.zennera.ssamfi.user.DeviceUtils;
import com.zennera.ssamfi.user.SyncManager;
import com.zennera.ssamfi.user.UserPrefs;
import com.zennera.ssamfi.api.AppInfoRequest;
import com.zennera.ssamfi.api.User;

import bolts.Continuation;
import bolts.Task;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SessionStarter implements Continuation<String, Task<Void>> {
    final LauncherActivity2 activity;
    final String requestId;
    final String rewardId;
    final int mode;

    SessionStarter(LauncherActivity2 activity, String requestId, String rewardId, int mode) {
        this.activity = activity;
        this.requestId = requestId;
        this.rewardId = rewardId;
        this.mode = mode;
    }

    @Override
    public Task<Void> then(Task<String> task) throws Exception {
        Map<String, Object> params = UserPrefs.buildParams(this.activity);
        // A null map from buildParams becomes an empty one so the puts below have a map to fill.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        String advertisingId = null;
        // The status stays -1 when the lookup faulted. A successful lookup sets 1 even if its
        // result is null, and in that case no id is sent.
        int advertisingIdStatus = -1;
        if (!task.isFaulted()) {
            advertisingId = task.getResult();
            advertisingIdStatus = 1;
        }

        if (advertisingId != null) {
            String prevId = UserPrefs.getAdId(this.activity);
            // The refresh flag is raised only when the id differs from the stored one.
            if (prevId == null || !prevId.equals(advertisingId)) {
                UserPrefs.setAdId(this.activity, advertisingId);
                UserPrefs.setAdIdRefresh(this.activity, true);
            }

            params.put(User.googleAdIdKey, advertisingId);
        }

        if (!params.containsKey(User.versionKey)) {
            params.put(User.versionKey, String.valueOf(DeviceUtils.getVersionCode(this.activity)));
        }

        if (!params.containsKey(User.googleAdIdStatusKey)) {
            params.put(User.googleAdIdStatusKey, advertisingIdStatus);
        }

        // The previous sync time is sent and then replaced with now before the request runs, so a
        // failed request still advances it.
        if (!params.containsKey(User.appConfigLastAtKey)) {
            params.put(User.appConfigLastAtKey, SyncManager.getLastConfigSyncTime(this.activity));

            SyncManager.setLastConfigSyncTime(this.activity, Calendar.getInstance().getTimeInMillis());
        }

        params.put(AppInfoRequest.requestTypeKey, this.mode);

        // The earlier request is cancelled before apiRequest is overwritten, so repeated loads do
        // not leave it running.
        this.activity.releaseRequest();
        this.activity.apiRequest = new AppInfoRequest(this.activity, this.requestId, this.rewardId, params);
        this.activity.apiRequest.setSuccessListener(new ConfigSuccessCallback(this));
        this.activity.apiRequest.setErrorListener(new ConfigErrorCallback(this));
        this.activity.apiRequest.execute();

        // The returned task completes at once; the request's result arrives only through the
        // callbacks.
        return Task.forResult(null);
    }
}
