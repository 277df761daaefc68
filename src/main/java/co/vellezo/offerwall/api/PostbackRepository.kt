/*
 * Singleton that sends a click key to the postback server as a one-field JSON object, using
 * AdRepository2's content type.
 */
package co.vellezo.offerwall.api

import app.core.SdkContext
import app.core.network.ApiClient
import io.reactivex.Observable
import okhttp3.RequestBody
import org.json.JSONObject

object PostbackRepository : RxApiBase() {
  /**
   * Built on first postback, reading the postback URL from SdkContext at that moment.
   */
  private val service: PostbackService by lazy {
    ApiClient.createService(
      PostbackService::class.java, SdkContext.getServerUrls().getPostbackUrl()
    )
  }

  fun postback(clickKey: String): Observable<Unit> {
    val json = JSONObject()
    json.put("click_key", clickKey)
    val body = RequestBody.create(AdRepository2.getJsonMediaType(), json.toString())
    return service.postback(body).compose(ioMainTransformer<Unit>())
  }
}
