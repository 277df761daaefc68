/*
 * Republishes the view ids of the header's close and next buttons.
 */
package app.core

object IdRes {

    val HEADER_CLOSE_BUTTON = app.core.sdk.R.id.closeButton
    val HEADER_NEXT_BUTTON = app.core.sdk.R.id.nextButton
}
