package co.vellezo.offerwall.data.source.local

import android.content.Context
import org.json.JSONObject

/**
 * Packages of the install (CPI) offers the user took part in, with the click key their postback
 * sends, until the install is reported.
 */
object InstallPackages {

    private const val prefsName = "co.vellezo.install_packages"

    private fun prefs(context: Context) = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    fun insertPackageInfo(context: Context, adId: Int, packageName: String?, clickKey: String) {
        packageName ?: return
        val info = JSONObject().put("ad_id", adId).put("click_key", clickKey)
        prefs(context).edit().putString(packageName, info.toString()).apply()
    }

    fun getPackages(context: Context): List<String>? = prefs(context).all.keys.toList()

    fun getClickKey(context: Context, packageName: String): String? =
        prefs(context).getString(packageName, null)?.let { JSONObject(it).optString("click_key", null) }

    fun deletePackageInfo(context: Context, packageName: String) {
        prefs(context).edit().remove(packageName).apply()
    }
}
