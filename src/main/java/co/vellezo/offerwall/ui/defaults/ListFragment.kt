/*
 * A concrete BaseTypedFragment, so it shows the offer list unchanged.
 */
package co.vellezo.offerwall.ui.defaults

import co.vellezo.offerwall.ui.offer.list.BaseTypedFragment

class ListFragment : BaseTypedFragment()
