/*
 * Retry screen whose retry button, when present, calls the given listener on each click.
 */
package co.vellezo.offerwall.ui

import android.content.Context
import android.view.View
import android.widget.ImageButton
import app.core.sdk.R

class DefaultRetryView(context: Context?) : BaseRetryView(context) {
    override fun setOnRetryListener(onRetryListener: OnRetryListener) {
        val vRetry = findViewById<ImageButton>(R.id.retryButton)
        // Safe call: if no view with this id is in the hierarchy, no listener is installed.
        vRetry?.setOnClickListener(RetryClickListener(onRetryListener))
    }

    private class RetryClickListener(private val onRetryListener: OnRetryListener) : View.OnClickListener {
        override fun onClick(v: View) {
            onRetryListener.retry()
        }
    }
}
