/*
 * Error screen built from the error layout; its retry button forwards each click to the listener
 * registered through setOnRetryListener.
 */
package co.vellezo.offerwall.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import app.core.OfferwallSdk
import app.core.sdk.R

class OfwErrorView(context: Context?) : BaseErrorView(context) {

    init {
        // Inflated without a parent and then added, so the frame gives it default layout
        // parameters.
        val view = LayoutInflater.from(context).inflate(R.layout.view_error, null)
        val retryView = view.findViewById<ImageButton>(R.id.retryButton)
        OfferwallSdk.initializedOrNull()?.customizer?.let {
            it.pageSize
        }

        addView(view)
    }

    override fun setOnRetryListener(onRetryListener: OnRetryListener) {
        val vRetry = findViewById<ImageButton>(R.id.retryButton)
        // Replaces any earlier listener; the button comes from the layout added in init.
        vRetry.setOnClickListener(RetryClickListener(onRetryListener))
    }

    private class RetryClickListener(private val onRetryListener: OnRetryListener) : View.OnClickListener {
        override fun onClick(v: View) {
            onRetryListener.retry()
        }
    }
}
