/*
 * Abstract frame for retry screens; only subclasses can construct it, and each must route a retry
 * listener to its controls.
 */
package co.vellezo.offerwall.ui

import android.content.Context
import android.widget.FrameLayout

abstract class BaseRetryView protected constructor(context: Context?) : FrameLayout(context) {
    interface OnRetryListener {
        fun retry()
    }

    abstract fun setOnRetryListener(onRetryListener: OnRetryListener)
}
