/*
 * Shows an alert whose message is the title provider's title. The open dialog and the dismiss
 * callback live in the companion, so every instance shares them, and showing another dialog
 * overwrites the reference.
 */
package app.core.sdk

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import app.core.Callback
import app.core.OfferwallSdk

/**
 * The offerwall's notice dialog; one is shown at a time, and its dismiss callback runs on dismiss.
 */
class OfferwallDialog {

    fun show(activity: Activity) {
        current = AlertDialog.Builder(activity)
            .setMessage(OfferwallSdk.titleProvider.title)
            .setPositiveButton("확인", null)
            .setOnDismissListener {
                // Cleared before the callback runs, so the callback already sees no current
                // dialog.
                current = null
                dismissCallback?.onDone()
            }
            .show()
    }

    companion object {

        private var current: Dialog? = null
        private var dismissCallback: Callback? = null

        fun currentDialog(): Dialog? = current

        fun dialog(): OfferwallDialog? = OfferwallDialog()

        fun setDismissCallback(callback: Callback?) {
            dismissCallback = callback
        }
    }
}
