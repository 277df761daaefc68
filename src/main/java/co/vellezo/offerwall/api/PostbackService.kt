/*
 * Retrofit interface for the one endpoint that receives SDK postback JSON bodies.
 */
package co.vellezo.offerwall.api

import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PostbackService {
  @POST("api/postbacks/sdk")
  fun postback(@Body body: RequestBody?): Observable<Unit>
}
