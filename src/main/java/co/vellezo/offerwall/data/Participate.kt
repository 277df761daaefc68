/*
 * Click key and landing URL returned by the participate call.
 */
package co.vellezo.offerwall.data

data class Participate(
    var clickKey: String,
    var landingUrl: String)
