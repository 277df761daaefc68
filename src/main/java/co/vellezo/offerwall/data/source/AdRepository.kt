package co.vellezo.offerwall.data.source

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.AdList
import co.vellezo.offerwall.data.source.local.MemoryCacheAdDataSource

/**
 * The ad list comes from the cache unless it is empty or dirty; a single ad always comes from the
 * server (it counts the click and shows the latest state) and is kept in the cache.
 */
class AdRepository(private val cache: MemoryCacheAdDataSource, private val remote: AdDataSource) : AdDataSource {

    private var cacheIsDirty = false

    fun setCacheIsDirty(dirty: Boolean) {
        cacheIsDirty = dirty
    }

    fun clearAll() {
        cache.clearAll()
    }

    override fun getAd(id: Int, from: String, callback: AdDataSource.GetAdCallback) {
        remote.getAd(id, from, object : AdDataSource.GetAdCallback {
            override fun onAdLoaded(ad: Ad?) {
                ad?.let { cache.saveAd(it) }
                callback.onAdLoaded(ad)
            }

            override fun onDataNotAvailable(error: Throwable) {
                callback.onDataNotAvailable(error)
            }
        })
    }

    override fun getAdList(from: String, callback: AdDataSource.GetAdListCallback) {
        if (!cacheIsDirty && cache.adList != null) {
            cache.getAdList(from, callback)
            return
        }
        remote.getAdList(from, object : AdDataSource.GetAdListCallback {
            override fun onAdListLoaded(adList: AdList) {
                cache.saveAdList(adList)
                cacheIsDirty = false
                callback.onAdListLoaded(adList)
            }

            override fun onDataNotAvailable(error: Throwable) {
                callback.onDataNotAvailable(error)
            }
        })
    }
}
