package app.core

import android.app.Activity

/**
 * The pending action of the offer screen (`callback`), what runs before it (`launcher`), and the
 * server's clock.
 */
object SdkState {

    interface Launcher {
        fun launch(activity: Activity)
    }

    private var callback: Callback? = null

    /**
     * Runs the pending action at once; a host may put its own step (a notice, a consent) in between.
     */
    private var launcher: Launcher? = object : Launcher {
        override fun launch(activity: Activity) {
            callback?.onDone()
        }
    }

    fun callback(): Callback? = callback

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun launcher(): Launcher? = launcher

    /**
     * Server time in ms, from the gap stored from the X-Server-Time header.
     */
    fun now(): Long = System.currentTimeMillis() + Prefs.Accessor.readLong(Prefs.Accessor.Key.SERVER_TIME_GAP, 0L)
}
