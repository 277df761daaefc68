/*
 * Callback with one method, invoked to signal that an operation completed.
 */
package app.core

interface Listener {

    fun onComplete()
}
