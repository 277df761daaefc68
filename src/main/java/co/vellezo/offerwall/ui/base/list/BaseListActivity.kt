/*
 * An abstract Fragment subclass with no members of its own.
 */
package co.vellezo.offerwall.ui.base.list

import androidx.fragment.app.Fragment

abstract class BaseListActivity : Fragment()
