/*
 * Handles system broadcasts by action. After boot it resets stored usage on a background thread.
 * After this app's package is replaced it broadcasts the service tracking action. Intents without
 * an action are ignored, and shutdown does nothing.
 */
package com.zennera.ssamfi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennera.ssamfi.database.NetStatsDataUsageDao;
import com.zennera.ssamfi.user.UsageTracker;

import bolts.Continuation;
import bolts.Task;

public class SetupReceiver extends BroadcastReceiver {
    public SetupReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Wraps the context in a completed Bolts task so the usage update runs on the
            // background executor rather than on the receiver's thread.
            Task.forResult(context)
                .onSuccessTask(new Continuation<Context, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Context> task) throws Exception {
                        // Stored usage is written as zero for both values only on releases before
                        // Marshmallow.
                        if (UsageTracker.isPreMarshmallow()) {
                            new NetStatsDataUsageDao(task.getResult()).updateUsage(0L, 0L);
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    // This trailing continuation runs whether or not the update failed, and it
                    // ignores the outcome.
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return null;
                    }
            });
        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            // nothing to do on shutdown
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // A missing data URI throws inside this try and is discarded, as is a failed send;
            // updates to other packages return early.
            try {
                // if it's an update for us
                if (!intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
                    return;
                }
                context.sendBroadcast(new Intent("com.zennera.ssamfi.SMART_SERVICE_TRACKING_ACTION"));
            } catch (Exception e) { }
        } else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            context.sendBroadcast(new Intent("com.zennera.ssamfi.SMART_SERVICE_TRACKING_ACTION"));
        }
    }
}
