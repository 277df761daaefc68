/*
 * Adds a retry action and a page fragment per position to the presenter lifecycle.
 */
package co.vellezo.offerwall.ui.base.tab

import androidx.fragment.app.Fragment
import co.vellezo.offerwall.ui.base.BasePresenter

interface TabListPresenter : BasePresenter {

    fun retry()

    fun getFragment(position: Int): Fragment
}
