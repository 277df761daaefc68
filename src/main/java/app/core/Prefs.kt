/*
 * Keeps one process-wide SharedPreferences handle behind synchronized accessors keyed by the Key
 * enum. init must run first: writes dereference the handle with !! and throw while it is still
 * null, whereas reads fall back to null or the caller's default. Writes use apply, so they reach
 * memory at once and disk asynchronously.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

class Prefs {

    companion object Accessor {

        val prefsName = "co.vellezo.prefs"

        @Volatile
        private var preferences: SharedPreferences? = null

        enum class Key(val value: String) {

            SERVER_TIME_GAP("server_time_gap"),
            AD_LIST_EXPIRED_AT("ad_list_expired_at"),
            TOOL_TIP_EXPIRED_AT("tool_tip_expired_at"),
            USER_ID("user_id"),
            GENDER("gender"),
            BIRTH_YEAR("birth_year"),
            TOTAL_VALID_REWARDS("total_valid_rewards")
        }

        @Synchronized
        fun init(context: Context?) {
            // an existing instance is replaced as well
            preferences?.let { }
            // A null context leaves the handle null, which puts the write methods back into the
            // throwing state.
            preferences = context?.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        }

        @Synchronized
        fun writeString(field: Key, value: String?) {
            val editor = preferences!!.edit()
            editor.putString(field.value, value)
            editor.apply()
        }

        @Synchronized
        fun readString(field: Key): String? = preferences?.getString(field.value, null)

        @Synchronized
        fun writeLong(field: Key, value: Long) {
            val editor = preferences!!.edit()
            editor.putLong(field.value, value)
            editor.apply()
        }

        @Synchronized
        fun readLong(field: Key, defaultValue: Long): Long = preferences?.getLong(field.value, defaultValue) ?: defaultValue

        @Synchronized
        fun readInt(field: Key, defaultValue: Int): Int = preferences?.getInt(field.value, defaultValue) ?: defaultValue

        fun clear() {
            preferences?.edit()?.clear()?.apply()
        }
    }
}
