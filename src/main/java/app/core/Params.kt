package app.core

import android.content.Context
import android.os.Build

/**
 * The user's and the device's parameters, sent with every GET as query parameters and as the body of
 * every POST; `pathParams` fill the `{KEY}` placeholders of landing URLs.
 */
class Params(context: Context, var appId: String, var userId: String?) {

    var birthYear: Int = 0
    internal var gender: Gender = Gender.UNKNOWN
    var googleAdId: String = ""
    var isLat: Boolean = false
    val packageName: String = context.packageName

    @Volatile
    var isReady: Boolean = false

    init {
        // the advertising id is read off the main thread; requests wait for it (ApiClient.awaitReady)
        val appContext = context.applicationContext
        Thread {
            try {
                val info = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                googleAdId = info.id ?: ""
                isLat = info.isLimitAdTrackingEnabled
            } catch (e: Throwable) {
                // no Play services: no advertising id
            }
            isReady = true
        }.start()
    }

    fun getParamsMap(): Map<String, String> = mapOf(
        "app_id" to appId,
        "user_id" to (userId ?: ""),
        "birth_year" to birthYear.toString(),
        "gender" to gender.value,
        "google_ad_id" to googleAdId,
        "is_lat" to (if (isLat) "1" else "0"),
        "package_name" to packageName,
        "os_version" to Build.VERSION.SDK_INT.toString()
    )

    val queryParams: Map<String, String>
        get() = getParamsMap()

    val pathParams: HashMap<String, String>
        get() = HashMap(getParamsMap().mapKeys { "{" + it.key.toUpperCase() + "}" })
}
