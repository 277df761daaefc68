/*
 * Builds intents for the SDK's configured detail activity and returns null for any URI whose
 * scheme is not http or https. The in-app browser variant takes its target from the url query
 * parameter and goes through the same check, so a nested non-web URL also yields null.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Intents for the web pages the SDK shows in its own web view activity.
 */
object IntentFactory {

    fun createDetailIntent(context: Context, uri: Uri, title: String?, options: Map<String, String>?): Intent? {
        if (uri.scheme != "http" && uri.scheme != "https") return null
        return Intent(context, OfferwallSdk.detailActivity).apply {
            data = uri
            putExtra("EXTRA_DETAIL_TITLE", title)
            // Option entries become string extras beside the title; a key named EXTRA_DETAIL_TITLE
            // would replace the title.
            options?.forEach { (key, value) -> putExtra(key, value) }
        }
    }

    /**
     * `vellezo://inappbrowser?url=…&title=…`
     */
    fun createInAppBrowserIntent(context: Context, uri: Uri): Intent? {
        val url = uri.getQueryParameter("url") ?: return null
        return createDetailIntent(context, Uri.parse(url), uri.getQueryParameter("title"), null)
    }
}
