/*
 * Sends messages to logcat under one tag. The vararg methods call String.format only when
 * arguments are given, so a message with a literal percent sign and no arguments is logged as
 * written. info and d never format.
 */
package co.vellezo.offerwall.utils

import android.util.Log

object DebugLog {

    private const val TAG = "VelleZo"

    private fun format(message: String, args: Array<out Any?>): String =
        if (args.isEmpty()) message else String.format(message, *args)

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun debug(message: String, vararg args: Any?) {
        Log.d(TAG, format(message, args))
    }

    fun log(message: String, vararg args: Any?) {
        Log.v(TAG, format(message, args))
    }

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String, vararg args: Any?) {
        Log.e(TAG, format(message, args))
    }
}
