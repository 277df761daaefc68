package co.vellezo.offerwall.ui.base.tab

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.Tab
import co.vellezo.offerwall.ui.base.BaseView

/**
 * A tabbed offer list: tabs, their pages, a retry view and a prepare overlay.
 */
abstract class BaseTabFragment : Fragment(), BaseView<TabListPresenter> {

    abstract var preparing: Boolean

    /** the overlay goes over the whole screen, beside the fragment's view */
    val prepareContainer: ViewGroup
        get() = requireView().parent as ViewGroup

    var currentItem: Int
        get() = requireView().findViewById<androidx.viewpager.widget.ViewPager>(app.core.sdk.R.id.pager).currentItem
        set(value) {
            requireView().findViewById<androidx.viewpager.widget.ViewPager>(app.core.sdk.R.id.pager).currentItem = value
        }

    abstract fun showAds(ads: List<Ad>?)

    abstract fun showRetry()

    abstract fun showPrepareView(accumulablePoints: Int)

    abstract fun removeRetryView()

    abstract fun showTabs(list: List<Tab>?, tabSlug: String)
}
