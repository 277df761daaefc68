/*
 * Abstract fragment base combining BaseFragment with the AdView2 screen contract.
 */
package co.vellezo.offerwall.ui.offerdetail

import co.vellezo.offerwall.ui.base.BaseFragment

abstract class AdBaseFragment : BaseFragment(), AdView2
