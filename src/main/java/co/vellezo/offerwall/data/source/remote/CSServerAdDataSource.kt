/*
 * Adapts the API layer's reactive calls to the callback contract by subscribing to each fetch and
 * forwarding its value or error. A list response counts only when it is successful and has a body.
 * Any other response becomes an HttpException, so callers handle a single failure path.
 */
package co.vellezo.offerwall.data.source.remote

import co.vellezo.offerwall.api.AdListRepository
import co.vellezo.offerwall.api.AdRepository2
import co.vellezo.offerwall.data.source.AdDataSource
import retrofit2.HttpException

/**
 * The offerwall server, through the API layer.
 */
class CSServerAdDataSource : AdDataSource {

    override fun getAd(id: Int, from: String, callback: AdDataSource.GetAdCallback) {
        AdRepository2.fetchAd(id, from).subscribe({ callback.onAdLoaded(it) }, { callback.onDataNotAvailable(it) })
    }

    override fun getAdList(from: String, callback: AdDataSource.GetAdListCallback) {
        AdListRepository.fetchAdList(from).subscribe({ response ->
            val adList = response.body()
            if (response.isSuccessful && adList != null) {
                callback.onAdListLoaded(adList)
            } else {
                callback.onDataNotAvailable(HttpException(response))
            }
        }, { callback.onDataNotAvailable(it) })
    }
}
