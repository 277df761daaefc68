/*
 * A concrete subclass of BaseListActivity with no additions.
 */
package co.vellezo.offerwall.ui.defaults

import co.vellezo.offerwall.ui.base.list.BaseListActivity

class ListActivity : BaseListActivity()
