/*
 * On a package-added broadcast, looks up the click key stored for that package and, when there is
 * one, posts it back. After a successful postback it removes the stored entry and sends a local
 * broadcast. notifyInstalled can also be called directly with a package name.
 */
package co.vellezo.offerwall.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.vellezo.offerwall.api.PostbackRepository
import co.vellezo.offerwall.data.source.local.InstallPackages
import co.vellezo.offerwall.utils.DebugLog

/**
 * A package added that an install offer is waiting for: its postback goes to the server, then the
 * offer screen reloads ("postback_complete").
 */
class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_PACKAGE_ADDED) return
        // The data URI has the form package:<name>, so its scheme-specific part is the bare
        // package name.
        intent.data?.schemeSpecificPart?.let { notifyInstalled(context, it) }
    }

    companion object {

        fun notifyInstalled(context: Context, packageName: String) {
            // With no stored click key, nothing is sent.
            val clickKey = InstallPackages.getClickKey(context, packageName) ?: return
            // The application context is used because the subscription may complete after this
            // receiver's context is no longer valid.
            val appContext = context.applicationContext
            PostbackRepository.postback(clickKey).subscribe({
                DebugLog.info("postback done: $packageName")
                // Deleted only after success, so a failed postback leaves the entry stored.
                InstallPackages.deletePackageInfo(appContext, packageName)
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("postback_complete"))
            }, { DebugLog.e("postback failed: %s", it.toString()) })
        }
    }
}
