/*
 * Receives failures in three forms: plain messages, thrown exceptions and API errors.
 */
package app.core

import co.vellezo.offerwall.data.VellezoError

abstract class ErrorCallback {

    abstract fun onMessage(message: String)

    abstract fun onError(throwable: Throwable)

    abstract fun onApiError(error: VellezoError)
}
