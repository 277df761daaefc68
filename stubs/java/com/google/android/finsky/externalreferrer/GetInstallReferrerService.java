// Stands in for the Play Store's install referrer service (no Play Store under Robolectric); host.PlayStoreHost binds it for tests and the start command.
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GetInstallReferrerService extends Service {

    /** What the store recorded for this install. */
    public static String installReferrer = "";
    public static long referrerClickTimestampSeconds = 0;
    public static long installBeginTimestampSeconds = 0;

    private final IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
        @Override
        public Bundle c(Bundle request) {
            Bundle details = new Bundle();
            details.putString("install_referrer", installReferrer);
            details.putLong("referrer_click_timestamp_seconds", referrerClickTimestampSeconds);
            details.putLong("install_begin_timestamp_seconds", installBeginTimestampSeconds);
            return details;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
