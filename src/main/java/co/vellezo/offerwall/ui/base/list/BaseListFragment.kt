/*
 * Adds nothing to BaseListActivity, so it remains a plain Fragment.
 */
package co.vellezo.offerwall.ui.base.list

abstract class BaseListFragment : BaseListActivity()
