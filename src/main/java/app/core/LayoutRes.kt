/*
 * Republishes the layout id of the header tab bar.
 */
package app.core

object LayoutRes {

    val HEADER_TAB_BAR = app.core.sdk.R.layout.header_tab_bar
}
