/*
 * Holds a fixed debug switch, set to off.
 */
package app.core.debug

object DebugFlags {

    val isDebugEnabled = false
}
