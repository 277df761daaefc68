/*
 * Gives a view a settable presenter of the given type.
 */
package co.vellezo.offerwall.ui.base

interface BaseView<T> {

    var presenter: T
}
