/*
 * The presenter lifecycle; OfferListFragment calls start on resume and stop on pause.
 */
package co.vellezo.offerwall.ui.base

interface BasePresenter {

    fun start()

    fun stop()
}
