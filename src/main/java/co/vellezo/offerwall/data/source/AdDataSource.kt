/*
 * The contract shared by the memory cache, the server source and the repository that combines
 * them. Results come back through callbacks, failures come back as throwables, and a loaded ad may
 * be null.
 */
package co.vellezo.offerwall.data.source

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.AdList

interface AdDataSource {

    interface GetAdCallback {
        fun onAdLoaded(ad: Ad?)
        fun onDataNotAvailable(error: Throwable)
    }

    interface GetAdListCallback {
        fun onAdListLoaded(adList: AdList)
        fun onDataNotAvailable(error: Throwable)
    }

    fun getAd(id: Int, from: String, callback: GetAdCallback)

    fun getAdList(from: String, callback: GetAdListCallback)
}
