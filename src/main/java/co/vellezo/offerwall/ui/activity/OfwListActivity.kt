/*
 * Hosts the offer list and also routes incoming intents. Deep links are turned into activity
 * launches, an error message extra shows a dialog, and a view URL extra opens a detail page
 * through the initialized SDK. After routing, onCreate still installs the list fragment, reusing
 * one restored by the fragment manager, and binds a presenter with the tab and tag slugs.
 * onNewIntent repeats the error and URL routing for later intents. onStop calls onComplete on the
 * SDK settings, if any, once the activity is finishing.
 */
package co.vellezo.offerwall.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import app.core.sdk.DeepLinkHandler
import app.core.OfferwallSdk
import app.core.sdk.R
import co.vellezo.offerwall.ui.dialog.ErrorDialogBuilder
import co.vellezo.offerwall.ui.page.BaseActivity
import co.vellezo.offerwall.ui.page.offerlist.OfferListFragment
import co.vellezo.offerwall.ui.page.offerlist.OfferListPresenter
import co.vellezo.offerwall.utils.addFragmentToActivity
import co.vellezo.offerwall.utils.setupActionBar

class OfwListActivity : BaseActivity() {

    private var customView: View? = null
    val fragmentClass: Class<out OfferListFragment>?
        get() = OfferwallSdk.itemActivity

    /**
     * True for ACTION_VIEW intents that carry a data URI.
     */
    private fun isViewIntent(): Boolean {
        return intent.data != null && intent.action != null && Intent.ACTION_VIEW == intent.action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.OfferwallTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ofw_list)

        setupActionBar(R.id.toolbar) {
            setDisplayShowCustomEnabled(true)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            val view = this@OfwListActivity.layoutInflater.inflate(R.layout.actionbar_title, null)
            view.findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }

            OfferwallSdk.icon?.let { icon ->
                view.findViewById<ImageButton>(R.id.backButton).setImageDrawable(icon)
            }

            this@OfwListActivity.customView = view
            setCustomView(this@OfwListActivity.customView,
                    ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }

        setToolbarTitle(OfferwallSdk.titleProvider.title)

        // True only when an error message was shown
        val returnImmediately = try {
            // Branches are checked in order, so a deep link wins over the extras, and an error
            // message wins over a view URL.
            if (isViewIntent()) {
                val deepLinkUrl = intent.data ?: throw NullPointerException()
                var activityIntent = DeepLinkHandler.buildIntent(this, deepLinkUrl)
                // When no intent matches the link, nothing is launched and the list still loads.
                if (activityIntent != null) {
                    startActivity(activityIntent)
                }
                false
            } else if (intent.hasExtra("ERROR_MESSAGE")) {
                val errorMessage = intent.getStringExtra("ERROR_MESSAGE")
                showError(errorMessage)
                true
            } else if (intent.hasExtra("EXTRA_VIEW_URL")) {
                val viewUrl = intent.getStringExtra("EXTRA_VIEW_URL")
                val title = if (intent.hasExtra("EXTRA_DETAIL_TITLE"))
                    intent.getStringExtra("EXTRA_DETAIL_TITLE") else null
                OfferwallSdk.initializedOrNull()?.openDetailPage(viewUrl, title)

                // Finishes only when EXTRA_KEEP_PARENT is present and false; the rest of onCreate
                // still runs.
                if (intent.hasExtra("EXTRA_KEEP_PARENT") && !intent.getBooleanExtra("EXTRA_KEEP_PARENT", true)) {
                    finish()
                }
                false
            } else {
                false
            }
        } catch (e: Exception) {
            // Any failure while routing is swallowed and counts as no error shown.
            false
        }

        // Defaults to "all" only when the extra is absent; an extra that is present but holds null
        // passes null.
        val tabSlug = if (intent.hasExtra("EXTRA_TAB_SLUG"))
            intent.getStringExtra("EXTRA_TAB_SLUG") else "all"
        // May be null when no tag was requested.
        val tagSlug = intent.getStringExtra("EXTRA_TAG_SLUG")

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as OfferListFragment?
        if (fragment == null) {
            fragment = fragmentClass!!.newInstance()
            addFragmentToActivity(fragment, R.id.contentFrame)
        }

        // Non-null here because the fragment was either found or just created.
        OfferListPresenter(OfferwallSdk.repository, fragment!!, applicationContext).apply {
            setTabSlug(tabSlug)
            setTagSlug(tagSlug)
        }.let {
            // Tells the fragment whether an error dialog was shown during creation.
            fragment.setInitialLoad(returnImmediately)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Unlike onCreate, later intents skip deep-link handling and never finish this activity.
        if (intent != null) {
            try {
                if (intent.hasExtra("ERROR_MESSAGE")) {
                    val errorMessage = intent.getStringExtra("ERROR_MESSAGE")
                    showError(errorMessage)
                } else if (intent.hasExtra("EXTRA_VIEW_URL")) {
                    val viewUrl = intent.getStringExtra("EXTRA_VIEW_URL")
                    val title = if (intent.hasExtra("EXTRA_DETAIL_TITLE"))
                        intent.getStringExtra("EXTRA_DETAIL_TITLE") else null
                    OfferwallSdk.initializedOrNull()?.openDetailPage(viewUrl, title)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()
        // Refreshed on each start, so a title changed in the provider while the activity was
        // hidden is shown.
        setToolbarTitle(OfferwallSdk.titleProvider.title)
    }

    override fun onStop() {
        super.onStop()
        // isFinishing is false during a configuration change, so completion is reported only when
        // the activity is really closing.
        if (isFinishing) {
            OfferwallSdk.settings?.onComplete()
        }
    }

    fun setToolbarTitle(title: String?) {
        try {
            val actionBar = supportActionBar
            val tvTitle = actionBar?.customView?.findViewById<TextView>(R.id.titleText)
            tvTitle?.text = title
        } catch (e: Exception) {
        }

    }

    fun showError(message: String) {
        val builder = ErrorDialogBuilder(this)
        builder.setMessage(message)
        // No click listener is passed for the positive button.
        builder.setPositiveButton("확인", null)
        val dialog = builder.create()
        dialog.show()
    }
}
