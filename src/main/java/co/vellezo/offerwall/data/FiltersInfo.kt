/*
 * Ad targeting fields; strings default to null, arrays default to empty.
 */
package co.vellezo.offerwall.data

class FiltersInfo {
  var targetPackages: String? = null

  var targetMinOsVer: String? = null

  var detargetGenders: Array<String> = emptyArray<String>()

  var targetAges: Array<AgeFilter> = emptyArray<AgeFilter>()
}
