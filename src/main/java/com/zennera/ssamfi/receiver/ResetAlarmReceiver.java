/*
 * Answers every intent it receives by broadcasting the usage reset action, and discards any
 * failure to send it.
 */
package com.zennera.ssamfi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResetAlarmReceiver extends BroadcastReceiver {
    public ResetAlarmReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.sendBroadcast(new Intent("com.zennera.ssamfi.usage.action.RESET"));
        } catch (Exception e) {
        }
    }
}
