/*
 * Presenter operations for the ad screen: participating and reloading with an origin tag.
 */
package co.vellezo.offerwall.ui.offerdetail

import co.vellezo.offerwall.ui.base.BasePresenter

interface AdPresenterContract : BasePresenter {

    fun participate()
    fun loadAd(from: String)

}
