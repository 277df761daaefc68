/*
 * An abstract subtype of BaseTypedFragment with no additions, so it is still an offer list.
 */
package co.vellezo.offerwall.ui.offer.reward

import co.vellezo.offerwall.ui.offer.list.BaseTypedFragment

abstract class RewardFragment : BaseTypedFragment()
