/*
 * Builds its layout in code: a horizontally scrolling bar of tab buttons above a list that fills
 * the rest of the screen. The presenter drives it. The presenter starts loading on every resume
 * and calls back showTabs, showAds and showLoadError, and tab clicks go to presenter.selectTab.
 * The fragment keeps the ads it last showed, so a row position maps back to an ad id for the
 * detail screen. The presenter must be attached before the first resume, and OfferListPresenter's
 * constructor does this.
 */
package co.vellezo.offerwall.ui.page.offerlist

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.Tab
import co.vellezo.offerwall.ui.activity.OfwDetailActivity
import co.vellezo.offerwall.ui.base.BaseView

/**
 * The offer list: a row of tabs over the offers of the selected tab; an offer opens its detail.
 */
open class OfferListFragment : Fragment(), BaseView<OfferListPresenter> {

    override lateinit var presenter: OfferListPresenter

    /** an error dialog was shown at launch, so a failed load adds no message of its own */
    private var initialLoad = false

    /**
     * Created in onCreateView; showTabs and showAds throw if they are called before the view
     * exists.
     */
    private lateinit var tabBar: LinearLayout
    private lateinit var listView: ListView
    /**
     * Kept in the same order as the list rows, so a clicked position indexes it directly.
     */
    private var ads: List<Ad> = listOf()

    fun setInitialLoad(initialLoad: Boolean) {
        this.initialLoad = initialLoad
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        tabBar = LinearLayout(context)
        listView = ListView(context)
        // The position indexes the ads last passed to showAds, the same call that set the adapter,
        // so row and ad always match.
        listView.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(context, OfwDetailActivity::class.java).putExtra("AD_ID", ads[position].id))
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(HorizontalScrollView(context).apply { addView(tabBar) })
            // Zero height with weight 1 lets the list take all the space left below the tab bar.
            addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
    }

    fun showTabs(tabs: List<Tab>, selectedSlug: String) {
        // Cleared first, because the presenter calls this again on every resume; otherwise each
        // reload would append a duplicate set of buttons.
        tabBar.removeAllViews()
        tabs.forEach { tab ->
            tabBar.addView(Button(requireContext()).apply {
                text = tab.name
                tag = tab.slug
                isSelected = tab.slug == selectedSlug
                setOnClickListener {
                    // Selection is reset by hand across all buttons, so only the clicked one ends
                    // up marked.
                    for (i in 0 until tabBar.childCount) tabBar.getChildAt(i).isSelected = tabBar.getChildAt(i) == this
                    presenter.selectTab(tab.slug)
                }
            })
        }
    }

    fun showAds(ads: List<Ad>) {
        this.ads = ads
        // Titles are parsed as HTML, so markup shows as styled text; an ad without a title gives
        // an empty row.
        listView.adapter = ArrayAdapter<CharSequence>(requireContext(), android.R.layout.simple_list_item_1,
            ads.map { Html.fromHtml(it.viewItemsInfo?.title ?: "") })
    }

    fun showLoadError() {
        // Otherwise a short toast reports the failed load.
        if (!initialLoad) Toast.makeText(requireContext(), "광고를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show()
    }
}
