/*
 * Payload of getAdList: the ads together with tab and tag lists.
 */
package co.vellezo.offerwall.data

data class AdList(
  val ads: List<Ad>,
  val tabs: List<Tab>,
  val tags: List<Tag>)
