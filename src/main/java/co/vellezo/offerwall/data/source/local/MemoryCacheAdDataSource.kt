/*
 * Keeps the last ad list and an id-indexed map of ads in memory. Saving a list adds its ads to the
 * map but does not remove earlier ones, so ads saved one by one stay there until clearAll. Lookups
 * answer at once through the callbacks.
 */
package co.vellezo.offerwall.data.source.local

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.AdList
import co.vellezo.offerwall.data.source.AdDataSource

class MemoryCacheAdDataSource : AdDataSource {

    var adList: AdList? = null
        private set
    private val ads = HashMap<Int, Ad>()

    fun saveAdList(adList: AdList) {
        this.adList = adList
        adList.ads.forEach { ads[it.id] = it }
    }

    fun saveAd(ad: Ad) {
        ads[ad.id] = ad
    }

    fun clearAll() {
        adList = null
        ads.clear()
    }

    override fun getAd(id: Int, from: String, callback: AdDataSource.GetAdCallback) {
        // An unknown id is passed on as null, not as an error.
        callback.onAdLoaded(ads[id])
    }

    override fun getAdList(from: String, callback: AdDataSource.GetAdListCallback) {
        adList?.let { callback.onAdListLoaded(it) } ?: callback.onDataNotAvailable(NoSuchElementException("no ad list"))
    }
}
