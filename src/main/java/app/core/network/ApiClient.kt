/*
 * Builds Retrofit services that share one OkHttp client whose interceptors change requests and
 * post-process responses. For GET requests the header interceptor waits briefly for the SDK
 * parameters, appends them as query params and adds install-time headers. The response interceptor
 * stores the gap between the server and device clocks and hands any reward_types JSON to
 * RewardTypeManager before passing the body on. Services use RxJava2 call adapters and a
 * snake_case Gson converter.
 */
package app.core.network

import app.core.InstallInfo
import app.core.OfferwallSdk
import app.core.Prefs
import app.core.debug.DebugFlags
import co.vellezo.offerwall.utils.RewardTypeManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * Built once in init and shared by every service, so the timeouts and interceptors apply to
     * all calls.
     */
    private val httpClient: OkHttpClient

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        val builder = OkHttpClient().newBuilder()
        // Application interceptors run in the order they are added, so the logger sees the request
        // before HeaderInterceptor changes it.
        if(DebugFlags.isDebugEnabled) {
            builder.addInterceptor(httpLoggingInterceptor)
        }
        builder.addInterceptor(HeaderInterceptor())
        builder.addInterceptor(ResponseInterceptor())
        builder.connectTimeout(10, TimeUnit.SECONDS)
        builder.writeTimeout(10, TimeUnit.SECONDS)
        builder.readTimeout(10, TimeUnit.SECONDS)
        httpClient = builder.build()
    }

    fun <T> createService(service: Class<T>, url: String): T {
        // A fresh Gson and Retrofit are built on each call, but all of them share httpClient;
        // field names map from camelCase to lower case with underscores, so rewardType becomes
        // reward_type.
        val gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setPrettyPrinting()
            .create()
        return Retrofit.Builder()
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(url)
            .client(httpClient)
            .build()
            .create(service)
    }

    private class HeaderInterceptor : Interceptor {

        /**
         * Polls readiness every 10 ms for at most 100 sleeps, about one second, then returns
         * whether or not the params became ready.
         */
        private fun awaitReady() {
            var index = 0
            while(!OfferwallSdk.params.isReady) {
                if(index++ >= 100) {
                    break
                }
                Thread.sleep(10)
            }
        }
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val reqBuilder = originalRequest.newBuilder()
            val url = originalRequest.url()
            // Runs for every method, so non-GET requests also wait up to the limit even though
            // they are not modified.
            awaitReady()

            // Only GET requests get the SDK query params and install-time headers; other methods
            // pass through unchanged.
            val request = if(originalRequest.method().equals("GET")) {
                val urlBuilder = url.newBuilder()

                // addQueryParameter appends, so a key already present in the URL gets a second
                // value rather than being replaced.
                for((key, value) in OfferwallSdk.params.queryParams.entries) {
                    urlBuilder.addQueryParameter(key, value)
                }

                reqBuilder.url(urlBuilder.build())

                reqBuilder.addHeader("Accept", "application/json")

                val reader = InstallInfo.Reader

                val firstInstall = reader.read(InstallInfo.Reader.Key.FIRST_INSTALL_TIME)
                val lastUpdate = reader.read(InstallInfo.Reader.Key.LAST_UPDATE_TIME)
                val firstLaunch = reader.read(InstallInfo.Reader.Key.FIRST_LAUNCH_TIME)

                reqBuilder.addHeader("X-First-Install-Time", firstInstall)
                reqBuilder.addHeader("X-Last-Update-Time", lastUpdate)
                reqBuilder.addHeader("X-First-Launch-Time", firstLaunch)

                reqBuilder.build()
            } else {
                originalRequest
            }

            return chain.proceed(request)
        }
    }

    private class ResponseInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val response = chain.proceed(originalRequest)

            try {
                val serverTime = response.header("X-Server-Time")
                serverTime?.let {
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

                    // An unparsable header leaves the stored gap as it was.
                    val time: Long = try {
                        val date: Date = format.parse(it)
                        date.time
                    } catch (e: Exception) {
                        return@let
                    }

                    // The gap is server time minus device time: if the header parses to
                    // 1,000,005,000 ms and the device clock reads 1,000,000,000, the stored gap is
                    // +5000.
                    Prefs.Accessor.writeLong(Prefs.Accessor.Key.SERVER_TIME_GAP, time - System.currentTimeMillis())
                }
            } catch (e: Exception) {
            }

            // string() consumes the one-shot body stream, which is why the response is rebuilt
            // below with the buffered text.
            val bodyString = response.body()?.string()

            try {
                // A null or non-object body throws here and the error is ignored, so reward types
                // are only updated from JSON object responses.
                val object2 = JSONObject(bodyString)
                if(object2.has("reward_types")) { // 리워드 타입 저장!
                    RewardTypeManager.updateFromJson(object2.optString("reward_types", "[]"))
                }
            } catch (e: Exception) {
            }

            // Rebuilds the body from the buffered string with the original content type, so later
            // readers can still read it.
            return response.newBuilder().body(ResponseBody.create(response.body()?.contentType(), bodyString)).build()
        }
    }

}
