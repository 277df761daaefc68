/*
 * Age range whose defaults span every Int, so an unset bound sets no limit.
 */
package co.vellezo.offerwall.data

data class AgeFilter(
  var from: Int = Int.MIN_VALUE,

  var to: Int = Int.MAX_VALUE
)
