/*
 * Rewrites URLs from the SDK's shared path-parameter map: fillPlaceholders substitutes each key's
 * value into the text, and addQueryParams appends every entry as a query parameter. Both return
 * the input URL unchanged if anything throws.
 */
package app.core.network

import app.core.OfferwallSdk
import okhttp3.HttpUrl

interface UrlSupport {

    companion object UrlHelper {

        private val defaultParams: HashMap<String, String>
            get() = OfferwallSdk.params.pathParams

        fun fillPlaceholders(url: String, params: Map<String, String>? = null): String {
            var result = url
            try {
                // putAll writes into OfferwallSdk.params.pathParams itself, so the params passed
                // in persist for later calls of both methods.
                params?.let { defaultParams.putAll(it) }

                for(item in defaultParams.entries) {
                    // Replacement ignores case, so a key {USER_ID} also replaces {user_id}.
                    result = result.replace(item.key, item.value, true)
                }
            } catch (e: Exception) {
                return url
            }
            return result
        }

        fun addQueryParams(url: String): String {
            try {
                val httpUrl = HttpUrl.parse(url)

                val builder = httpUrl!!.newBuilder()

                val entries: Set<Map.Entry<String, String>> = defaultParams.entries
                for (entry in entries) {
                    val key: String = entry.key
                    val value: String = entry.value

                    // Braces are stripped and the name is lowercased, so a key {User_Id} becomes
                    // the query name user_id.
                    val filteredKey =
                        key.replace("{", "").replace("}", "").toLowerCase()

                    builder.addQueryParameter(filteredKey, value)
                }

                return builder.build().toString()
            } catch (e: Exception) {
                return url
            }
        }
    }
}
