/*
 * A concrete subclass that adds nothing to OfferDetailFragment.
 */
package co.vellezo.offerwall.ui.defaults

import co.vellezo.offerwall.ui.offerdetail.OfferDetailFragment

class DefaultRewardActivity : OfferDetailFragment()
