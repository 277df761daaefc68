/*
 * Display name of a tab, with the slug that offers list and filtering matches.
 */
package co.vellezo.offerwall.data

data class Tab(
    val name: String,
    val slug: String)
