/*
 * Attaches itself to the view when constructed, then on every start asks the repository for the ad
 * list, which comes from the cache unless that is empty or dirty. The loaded list is kept, so a
 * tab change filters it again without another request. Every showing, including after a tab switch
 * or a resume, posts the shown ids as impressions, so the same offer can be reported more than
 * once.
 */
package co.vellezo.offerwall.ui.page.offerlist

import android.content.Context
import co.vellezo.offerwall.api.AdRepository2
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.AdList
import co.vellezo.offerwall.data.source.AdDataSource
import co.vellezo.offerwall.data.source.AdRepository
import co.vellezo.offerwall.ui.base.BasePresenter
import co.vellezo.offerwall.utils.DebugLog
import org.json.JSONObject

/**
 * Loads the ad list and shows its tabs and the offers of the selected tab ("all": every offer),
 * narrowed to the tag when one is given; the offers shown are reported as impressions.
 */
class OfferListPresenter(private val repository: AdRepository,
                         private val view: OfferListFragment,
                         private val context: Context) : BasePresenter {

    private var tabSlug: String = "all"
    private var tagSlug: String? = null
    private var adList: AdList? = null

    init {
        view.presenter = this
    }

    fun setTabSlug(slug: String?) {
        tabSlug = slug ?: "all"
    }

    fun setTagSlug(slug: String?) {
        tagSlug = slug
    }

    override fun start() {
        repository.getAdList("offerwall", object : AdDataSource.GetAdListCallback {
            override fun onAdListLoaded(adList: AdList) {
                this@OfferListPresenter.adList = adList
                // The list is stored before the isAdded check, so a later selectTab still has data
                // even if the view was detached when the list arrived.
                if (!view.isAdded) return
                view.showTabs(adList.tabs, tabSlug)
                showAds()
            }

            override fun onDataNotAvailable(error: Throwable) {
                DebugLog.e("ad list error=%s", error.toString())
                if (view.isAdded) view.showLoadError()
            }
        })
    }

    override fun stop() {
    }

    fun selectTab(slug: String) {
        tabSlug = slug
        showAds()
    }

    private fun showAds() {
        // Nothing is shown before the first list arrives.
        val ads = adList?.ads ?: return
        // Example: with tab "games" and tag "new", an ad with tabs [games] and tags [new, hot]
        // passes. An ad whose tabs are null fails unless the tab is "all".
        val shown = ads.filter { ad: Ad ->
            (tabSlug == "all" || ad.tabs?.contains(tabSlug) == true) &&
                    (tagSlug == null || ad.tags?.contains(tagSlug!!) == true)
        }
        view.showAds(shown)
        if (shown.isNotEmpty()) {
            AdRepository2.postImpressions(shown.map { JSONObject().put("id", it.id) }).subscribe({}, {
                DebugLog.e("impression error=%s", it.toString())
            })
        }
    }
}
