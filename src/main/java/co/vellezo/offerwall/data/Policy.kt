/*
 * Holds the text content of a policy, wrapped by PolicyResult.
 */
package co.vellezo.offerwall.data

data class Policy(val content: String)
