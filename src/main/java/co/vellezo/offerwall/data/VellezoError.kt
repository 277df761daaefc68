/*
 * Open error payload with a Gson-mapped code and message, defaulting to 0 and empty.
 */
package co.vellezo.offerwall.data

import com.google.gson.annotations.SerializedName

open class VellezoError(
  @SerializedName("code")
  val code: Int = 0,

  @SerializedName("message")
  val message: String = ""
)
