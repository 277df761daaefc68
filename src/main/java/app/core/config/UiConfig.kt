/*
 * Describes UI settings as overridable properties that callers read to pick the classes used for
 * dialogs, fragments, activities and popups. Every base getter throws NullPointerException, so a
 * subclass must override each property that any caller reads; the base class supplies no defaults.
 */
package app.core.config

import co.vellezo.offerwall.ui.BaseErrorView
import co.vellezo.offerwall.ui.BaseRetryView
import co.vellezo.offerwall.ui.activity.OfwDetailWebViewActivity
import co.vellezo.offerwall.ui.activity.OfwSupportActivity
import co.vellezo.offerwall.ui.base.list.BaseListFragment
import co.vellezo.offerwall.ui.offerdetail.AdBaseFragment
import co.vellezo.offerwall.ui.offer.reward.RewardFragment

open class UiConfig {

    open val title: String
        get() {
            throw NullPointerException()
        }

    open val dialogClass: Class<out BaseRetryView>
        get() {
            throw NullPointerException()
        }

    open val fragmentClass: Class<out RewardFragment>
        get() {
            throw NullPointerException()
        }

    open val listClass: Class<out BaseListFragment>
        get() {
            throw NullPointerException()
        }

    open val isEnabled: Boolean
        get() {
            throw NullPointerException()
        }

    open val detailActivityClass: Class<out OfwDetailWebViewActivity>
        get() {
            throw NullPointerException()
        }

    open val supportActivityClass: Class<out OfwSupportActivity>
        get() {
            throw NullPointerException()
        }

    open val itemViewClass: Class<out AdBaseFragment>
        get() {
            throw NullPointerException()
        }

    /**
     * Like the class-valued properties, this has no fallback: reading it on a subclass that skips
     * the override throws rather than returning zero.
     */
    open val pageSize: Int
        get() {
            throw NullPointerException()
        }

    open val popupClass: Class<out BaseErrorView>
        get() {
            throw NullPointerException()
        }
}
