/*
 * Display name of a tag, with the slug held in offers' tag lists.
 */
package co.vellezo.offerwall.data

data class Tag(
    val name: String,
    val slug: String)
