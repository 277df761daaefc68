/*
 * Action with an empty body, passed where a completion handler is required.
 */
package co.vellezo.offerwall.ui.offerdetail

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {

    }

}
