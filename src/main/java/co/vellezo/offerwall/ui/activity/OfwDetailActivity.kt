/*
 * Hosts an offer detail screen. It reads the offer id from the launching intent, builds a custom
 * action bar with a back button and a title slot, and shows a fragment of the type the SDK
 * configures. On first creation the fragment receives the id in its arguments; after recreation
 * the existing fragment is reused. A presenter is then bound to that fragment with the SDK
 * repository.
 */
package co.vellezo.offerwall.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import app.core.OfferwallSdk
import app.core.sdk.R
import co.vellezo.offerwall.ui.page.BaseActivity
import co.vellezo.offerwall.ui.offerdetail.AdBaseFragment
import co.vellezo.offerwall.ui.offerdetail.AdPresenter
import co.vellezo.offerwall.utils.addFragmentToActivity
import co.vellezo.offerwall.utils.setupActionBar

class OfwDetailActivity : BaseActivity() {

    private var customView: View? = null
    /**
     * Read from the SDK on every access; onCreate requires it to be non-null and the class to have
     * a public no-argument constructor.
     */
    val fragmentClass: Class<out AdBaseFragment>?
        get() = OfferwallSdk.rewardActivity

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the views created afterwards.
        setTheme(R.style.OfferwallTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ofw_detail)

        // A missing AD_ID yields 0, which is passed on unchanged.
        val id = intent.getIntExtra("AD_ID", 0)

        setupActionBar(R.id.toolbar) {
            setDisplayShowCustomEnabled(true)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            val view = this@OfwDetailActivity.layoutInflater.inflate(R.layout.actionbar_title, null)
            view.findViewById<ImageButton>(R.id.backButton).setOnClickListener { finish() }

            OfferwallSdk.icon?.let { icon ->
                view.findViewById<ImageButton>(R.id.backButton).setImageDrawable(icon)
            }

            this@OfwDetailActivity.customView = view
            setCustomView(this@OfwDetailActivity.customView,
                    ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        }

        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame) as AdBaseFragment?
        if (fragment == null) {
            fragment = fragmentClass!!.newInstance()
            val bundle = Bundle()
            bundle.putInt("AD_ID", id)
            fragment!!.arguments = bundle
            addFragmentToActivity(fragment, R.id.contentFrame)
        }

        // Runs on every creation, so a restored fragment is paired with a new presenter.
        AdPresenter(id, OfferwallSdk.repository, fragment, applicationContext)
    }

    fun setToolbarTitle(title: String?) {
        try {
            val actionBar = supportActionBar
            // Does nothing when there is no action bar or custom title view.
            val tvTitle = actionBar?.customView?.findViewById<TextView>(R.id.titleText)
            tvTitle?.text = title
        } catch (e: Exception) {
        }
    }
}
