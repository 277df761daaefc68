/*
 * Singleton for per-ad calls against the ad server URL: detail fetch, impression reporting and
 * participation. The impression and participation bodies start from the SDK's common parameter map
 * serialized as JSON. All three calls go through one LogicService built at init and come back on
 * the main thread.
 */
package co.vellezo.offerwall.api

import app.core.SdkContext
import app.core.network.ApiClient
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.Participate
import co.vellezo.offerwall.utils.DebugLog
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object AdRepository2 : RxApiBase() {
  private lateinit var service: LogicService
  private val jsonMediaType: MediaType?

  init {
    jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    initService()
  }

  fun fetchAd(id: Int, from: String): Observable<Ad> {
    // is_click is "1" only when from is exactly "ad_list"; any other source, such as "banner",
    // sends "0".
    return service.getDetailAd(id, from, if (from == "ad_list") "1" else "0").compose(ioMainTransformer<Ad>())
  }

  /**
   * PostbackRepository uses this too, so both send the same JSON content type.
   */
  fun getJsonMediaType(): MediaType? {
    return jsonMediaType
  }

  fun postImpressions(ads: List<JSONObject>): Observable<Unit> {
    val params = SdkContext.getParams().getParamsMap()
    val json = JSONObject(params)
    val adsArray = JSONArray()
    run {

      for (ad in ads) {
        adsArray.put(ad)
      }
      // put replaces any "ads" key the common parameters already held.
      json.put("ads", adsArray)
    }
    DebugLog.log("@#@# json=%s", json.toString())
    val requestBody = RequestBody.create(jsonMediaType, json.toString())
    return service.impression(requestBody).compose(ioMainTransformer<Unit>())
  }

  fun participate(id: Int): Observable<Participate> {
    val params = SdkContext.getParams().getParamsMap()
    val json = JSONObject(params)

    // The body carries only the common parameters; the ad id goes in the URL path.
    val requestBody = RequestBody.create(jsonMediaType, json.toString())
    return service.participate(id, requestBody).compose(ioMainTransformer<Participate>())
  }

  fun initService() {
    service = ApiClient.createService(LogicService::class.java, SdkContext.getServerUrls().getAdUrl())
  }
}
