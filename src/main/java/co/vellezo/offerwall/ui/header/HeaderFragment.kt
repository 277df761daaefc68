/*
 * Adds a custom action bar to the shared tab list screen. onCreateView lets the parent build the
 * view, then adjusts tabBar. If the host is an AppCompatActivity, it inflates a bar with a close
 * button and a next button and installs it as the custom view of the support action bar. Close
 * finishes the host activity. Next pushes the click time into the fragment's clickSubject, for
 * whatever subscribes to it.
 */
package co.vellezo.offerwall.ui.header

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import app.core.IdRes
import app.core.LayoutRes
import co.vellezo.offerwall.ui.base.tab.TabListFragment

class HeaderFragment : TabListFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent builds the view first, and tabBar is configured only after that call.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        tabBar.setShowType(1)
        this.tabBar.MIN_HORITONTAL_MARGIN = 20
        tabBar.setSelectedBold(true)
        (requireActivity() as? AppCompatActivity)?.let { activity ->
            val actionBarVM: View = layoutInflater.inflate(LayoutRes.HEADER_TAB_BAR,  null)
            actionBarVM.findViewById<ImageButton>(IdRes.HEADER_CLOSE_BUTTON).setOnClickListener(CloseClickListener(activity, this))
            actionBarVM.findViewById<Button>(IdRes.HEADER_NEXT_BUTTON).apply {
                visibility = View.VISIBLE
                setOnClickListener(NextClickListener(activity, this@HeaderFragment))
            }

            // If the activity has no support action bar, the inflated bar is never shown.
            activity.supportActionBar?.apply {
                setCustomView(actionBarVM, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER))
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the selection is set to -1 and the retry state is shown as soon
            // as the view exists.
            this.currentItem = -1
            showRetry()
        }
    }

    private class NextClickListener(activity: AppCompatActivity, private val fragment: HeaderFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            // Subscribers receive the tap time in milliseconds, not the clicked view.
            fragment.clickSubject.onNext(System.currentTimeMillis())
        }
    }

    private class CloseClickListener(var activity: AppCompatActivity, fragment: HeaderFragment) : View.OnClickListener {
        override fun onClick(view: View) {
            activity.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
