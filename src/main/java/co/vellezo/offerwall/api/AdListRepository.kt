/*
 * Singleton that builds a LogicService against the ad-list server URL once, at init, and returns
 * the ad list wrapped in a Retrofit Response, subscribed on IO and delivered on the main thread.
 */
package co.vellezo.offerwall.api

import co.vellezo.offerwall.data.AdList
import app.core.SdkContext
import app.core.network.ApiClient
import io.reactivex.Observable
import okhttp3.MediaType
import retrofit2.Response

object AdListRepository : RxApiBase() {
  private lateinit var service: LogicService
  private val jsonMediaType: MediaType?

  init {
    jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    initService()
  }

  fun fetchAdList(from: String): Observable<Response<AdList>> {
    return service.getAdList(from).compose(ioMainTransformer<Response<AdList>>())
  }

  /**
   * Reads the ad-list URL from SdkContext every time it runs and replaces the current service.
   */
  fun initService() {
    service = ApiClient.createService(LogicService::class.java, SdkContext.getServerUrls().getAdListUrl())
  }
}
