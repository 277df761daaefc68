/*
 * Retrofit interface mapping the offerwall REST endpoints to RxJava Observables. Host comes from
 * whoever creates it, so AdListRepository and AdRepository2 each hold an instance against a
 * different URL.
 */
package co.vellezo.offerwall.api

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.AdList
import co.vellezo.offerwall.data.Participate
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LogicService {
  @GET("api/ads")
  fun getAdList(
    @Query("from") from: String): Observable<Response<AdList>>

  /**
   * is_click is sent as the string "1" or "0".
   */
  @GET("api/ads/{id}")
  fun getDetailAd(
    @Path("id") id: Int,
    @Query("from") from: String,
    @Query("is_click") isClick: String): Observable<Ad>

  @POST("api/ads/impression")
  fun impression(
    @Body body: RequestBody?): Observable<Unit>

  @POST("api/ads/{id}/participate")
  fun participate(
    @Path("id") id: Int,
    @Body body: RequestBody?): Observable<Participate>
}
