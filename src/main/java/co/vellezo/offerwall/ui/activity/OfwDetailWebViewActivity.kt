/*
 * Fills the screen with a WebView that runs JavaScript and loads the intent's data URL when one is
 * present.
 */
package co.vellezo.offerwall.ui.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import co.vellezo.offerwall.ui.page.BaseActivity

/**
 * Shows an offer's web page (the intent's data) titled by EXTRA_DETAIL_TITLE.
 */
open class OfwDetailWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("EXTRA_DETAIL_TITLE")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.dataString?.let { webView.loadUrl(it) }
    }
}
