/*
 * A listener with empty default bodies, so implementers override only the outcomes they handle.
 */
package app.core

interface Callback {

    fun onDone() {}

    fun onSuccess() {}

    fun onError(error: co.vellezo.offerwall.data.VellezoError) {}

    fun onFailure(throwable: Throwable) {}
}
