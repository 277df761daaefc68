/*
 * Persists install-related times as strings in private shared preferences, under the names held by
 * Key. init must run first: while preferences are unset, read returns null, but write asserts
 * non-null and throws. Passing a null context to init clears them again. Each accessor is
 * synchronized on the companion.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's install, update and first-launch times, sent as request headers.
 */
class InstallInfo {

    companion object Reader {

        private const val prefsName = "co.vellezo.install"

        @Volatile
        private var preferences: SharedPreferences? = null

        enum class Key(val value: String) {

            FIRST_LAUNCH_TIME("first_launch_time"),
            FIRST_INSTALL_TIME("first_install_time"),
            LAST_UPDATE_TIME("last_update_time")
        }

        @Synchronized
        fun init(context: Context?) {
            preferences = context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }

        @Synchronized
        fun read(field: Key): String? = preferences?.getString(field.value, null)

        @Synchronized
        fun write(field: Key, value: String) {
            // apply writes to disk in the background, but read sees the new value at once.
            preferences!!.edit().putString(field.value, value).apply()
        }
    }
}
