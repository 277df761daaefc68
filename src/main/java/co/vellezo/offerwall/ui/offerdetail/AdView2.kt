/*
 * Screen contract the ad presenter drives: loading state, the ad, server errors, local failure
 * reasons, link opening, empty state and messages. The presenter reads isAttached to skip view
 * updates once the screen has detached.
 */
package co.vellezo.offerwall.ui.offerdetail

import co.vellezo.offerwall.data.Ad
import co.vellezo.offerwall.data.VellezoError
import co.vellezo.offerwall.ui.base.BaseView

interface AdView2 : BaseView<AdPresenterContract> {
    val isAttached: Boolean

    fun setLoading(loading: Boolean)

    fun showAd(ad: Ad)

    fun showError(error: VellezoError)

    fun showFailure(reason: ErrorReason)

    fun clearError()

    fun openLink(url: String)

    fun showEmptyState()

    fun showMessage(message: String)

    enum class ErrorReason {
        ALREADY_DONE,
        ALREADY_INSTALLED,
        NOT_FOUND_PLAYSTORE,
        EXCEED_TIME_CAP
    }

}
