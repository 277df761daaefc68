/*
 * Turns SDK-scheme links into intents and returns null for any other scheme or host. The in-app
 * browser host goes through IntentFactory.
 */
package app.core.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.core.IntentFactory
import co.vellezo.offerwall.ui.activity.OfwDetailActivity

/**
 * The SDK's own links: `vellezo://inappbrowser?url=…&title=…` and `vellezo://ad/{id}`.
 */
object DeepLinkHandler {

    fun buildIntent(context: Context, uri: Uri): Intent? {
        if (uri.scheme != "vellezo") return null
        return when (uri.host) {
            "inappbrowser" -> IntentFactory.createInAppBrowserIntent(context, uri)
            "ad" -> uri.lastPathSegment?.toIntOrNull()?.let {
                Intent(context, OfwDetailActivity::class.java).putExtra("AD_ID", it)
            }
            else -> null
        }
    }
}
