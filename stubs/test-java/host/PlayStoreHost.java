// Stands in for the Play Store on the device (Robolectric has none): installs it with its install referrer service, for tests and the start command.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public class PlayStoreHost {

    /**
     * Installs the store, so InstallReferrerClient connects and reads the given referrer.
     */
    public static void install(String referrer, long clickSeconds, long installBeginSeconds) {
        GetInstallReferrerService.installReferrer = referrer;
        GetInstallReferrerService.referrerClickTimestampSeconds = clickSeconds;
        GetInstallReferrerService.installBeginTimestampSeconds = installBeginSeconds;

        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        pm.installPackage(store);

        // The store opens market:// links.
        ComponentName details = new ComponentName(store.packageName, "com.google.android.finsky.activities.MainActivity");
        pm.addActivityIfNotPresent(details);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(details, market);

        ComponentName service = new ComponentName(store.packageName, GetInstallReferrerService.class.getName());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(GetInstallReferrerService.class).onBind(null));
    }
}
