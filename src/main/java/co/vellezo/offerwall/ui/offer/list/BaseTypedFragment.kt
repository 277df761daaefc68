/*
 * An abstract layer over OfferListFragment that adds no behaviour.
 */
package co.vellezo.offerwall.ui.offer.list

import co.vellezo.offerwall.ui.page.offerlist.OfferListFragment

abstract class BaseTypedFragment : OfferListFragment()
