/*
 * An activity with no behaviour beyond the shared base screen.
 */
package co.vellezo.offerwall.ui.activity

import co.vellezo.offerwall.ui.page.BaseActivity

open class OfwSupportActivity : BaseActivity()
