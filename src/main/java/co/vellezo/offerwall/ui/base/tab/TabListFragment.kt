/*
 * Hosts a tab bar above a ViewPager whose pages come from the presenter, and overlays retry and
 * prepare views. showTabs fills the bar and gives the adapter its tab list; the page-change and
 * tab-selected listeners then keep bar and pager on the same position. onResume starts the
 * presenter and subscribes to throttled clicks, and onPause stops the presenter and drops that
 * subscription, so clicks are handled only while resumed. A click opens the list at once when a
 * dialog is already current; otherwise it shows a dialog first and opens the list after it is
 * dismissed.
 */
package co.vellezo.offerwall.ui.base.tab

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.core.Callback
import app.core.sdk.OfferwallDialog
import app.core.OfferwallSdk
import app.core.sdk.R
import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.Tab
import co.vellezo.offerwall.ui.BaseErrorView
import co.vellezo.offerwall.ui.DefaultPrepareView
import co.vellezo.offerwall.utils.DebugLog
import com.nbt.oss.barista.tabs.ANTabBar
import com.nbt.oss.barista.tabs.ANTabBarItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

open class TabListFragment : BaseTabFragment() {
    override lateinit var presenter: TabListPresenter
    /**
     * Set once a prepare view has been added, so repeated showPrepareView calls don't stack views;
     * nothing in this class sets it back to false.
     */
    override var preparing: Boolean = false

    protected lateinit var viewPager: ViewPager
    protected lateinit var pagerAdapter: TabPagerAdapter
    protected lateinit var tabBar: ANTabBar

    /**
     * Clicks pushed here are handled by observeClicks only between onResume and onPause; the
     * emitted Long itself is not used.
     */
    protected val clickSubject = PublishSubject.create<Long>()

    private var retryView: BaseErrorView? = null

    private val disposables = CompositeDisposable()

    override fun showAds(ads: List<Ad>?) {

    }

    override fun showRetry() {
        // Drops any earlier retry view first, so at most one retry view is attached at a time.
        removeRetryView()

        val context = context ?: return
        // The view class is read from OfferwallSdk.infoActivity and built reflectively through its
        // Context constructor; the instance must be a BaseErrorView or the cast throws.
        retryView = (OfferwallSdk.infoActivity
                .getDeclaredConstructor(Context::class.java)
                .newInstance(context) as BaseErrorView).apply {
            setOnRetryListener(object : BaseErrorView.OnRetryListener {
                override fun retry() {
                    DebugLog.d("retry ")
                    presenter.retry()
                }
            })
        }
        (view?.parent as ViewGroup).addView(retryView)
    }

    override fun showPrepareView(accumulablePoints: Int) {
        // Only the first call adds a view; later calls return here.
        if (preparing) return
        preparing = true
        DebugLog.e("@#@# prepare 1")
        context?.let {
            val prepareView = DefaultPrepareView(it)
            DebugLog.e("@#@# prepare 2")
            prepareContainer.addView(prepareView)

            prepareView.setAccumulablePoints(accumulablePoints)
            prepareView.startDrawableAnimation()
            // Starts fully transparent, then fades to opaque over 400 ms after a 50 ms delay,
            // speeding up toward the end.
            prepareView.alpha = 0f
            prepareView.animate()
                    .setInterpolator(AccelerateInterpolator())
                    .alpha(1f)
                    .setStartDelay(50)
                    .setDuration(400)

        }
    }

    override fun removeRetryView() {
        // Removes the view from whichever parent it was added to, then forgets it.
        retryView?.let { (it.parent as ViewGroup).removeView(it) }
        retryView = null
    }

    override fun showTabs(list: List<Tab>?, tabSlug: String) {
        // Falls back to page 0 when no slug matches; for tabs a, b, c and slug "b", item b is
        // selected and currentPosition becomes 1. With duplicate slugs the last match wins.
        var currentPosition = 0
        list?.forEachIndexed { i, tab ->
            val tabBarItem = ANTabBarItem(tab.name, tab.slug)
            if (tab.slug == tabSlug) {
                tabBar.selectedItem = tabBarItem
                currentPosition = i
            }
            tabBar.addItem(tabBarItem)
        }
        // The setter notifies the adapter, so the pager sees the new count before it is moved; a
        // null list gives zero pages.
        pagerAdapter.tabs = list
        // false switches pages without the scroll animation.
        viewPager.setCurrentItem(currentPosition, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.oa_fragment_tab, container, false) as ViewGroup

        viewPager = view.findViewById(R.id.pager)
        // childFragmentManager throws if the fragment is not attached.
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Mirrors a swipe onto the tab bar so the highlighted item follows the visible page.
            override fun onPageSelected(position: Int) {
                val tabBarItem = tabBar.getItem(position)
                tabBar.selectedItem = tabBarItem
            }
        })

        tabBar = view.findViewById(R.id.tabBar)
        tabBar.setOnTabSelectedListener(object : ANTabBar.OnTabSelectedListener {
            override fun onTabSelected(tab: ANTabBarItem) {
                // Maps the tapped item back to its index and jumps the pager there without
                // animating.
                val selectedPosition = tabBar.getPosition(tab)
                viewPager.setCurrentItem(selectedPosition, false)
            }

            override fun onTabReselected(tab: ANTabBarItem) {

            }

            override fun onTabUnselected(tab: ANTabBarItem?) {

            }
        })
        tabBar.setupWithViewPager(viewPager)

        return view
    }

    override fun onPause() {
        super.onPause()
        presenter.stop()
        // clear() disposes the click subscription but leaves the container usable, so the next
        // onResume can add a new one.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
        // Resubscribes on every resume, paired with the clear in onPause.
        observeClicks()
    }

    private fun observeClicks() {

        val d = clickSubject
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (OfferwallDialog.currentDialog() != null) {
                        OfferwallSdk.openList()
                    } else {
                        val dialog = OfferwallDialog.dialog()
                        // When no dialog is available the click does nothing.
                        dialog?.run {
                            val newCallback = object : Callback {
                                override fun onDone() {
                                    // Unregisters itself before opening the list, so one dismissal
                                    // opens the list only once.
                                    OfferwallDialog.setDismissCallback(null)
                                    OfferwallSdk.openList()
                                }
                            }
                            OfferwallDialog.setDismissCallback(newCallback)
                            show(requireActivity())
                        }
                    }
                }


        disposables.add(d)
    }


    open inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Backs the page count; each assignment calls notifyDataSetChanged so the pager refreshes.
         */
        var tabs: List<Tab>? = null
            set(value) {
                field = value
                notifyDataSetChanged()
            }


        override fun getCount(): Int {
            return tabs?.size ?: 0
        }

        override fun getItem(position: Int): Fragment {
            // Pages come from the presenter by position; being an inner class gives the adapter
            // access to the fragment's presenter.
            return presenter.getFragment(position)
        }



    }


}
