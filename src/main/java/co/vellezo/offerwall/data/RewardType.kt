/*
 * Reward type that converts to and from JSON. fromJson returns null unless all four keys are
 * present. toJsonString builds the same four-key object from string templates.
 */
package co.vellezo.offerwall.data

import org.json.JSONException
import org.json.JSONObject

data class RewardType(
    var id: Int,
    var name: String,
    var priority: Int,
    var unit: String
) {
    companion object {
        const val FIELD_ID = "id"
        const val FIELD_NAME = "name"
        const val FIELD_PRIORITY = "priority"
        const val FIELD_UNIT = "unit"

        @Throws(JSONException::class)
        fun fromJson(jsonStr: String): RewardType? {
            val json = JSONObject(jsonStr)
            // A missing key gives null; a non-numeric id or priority makes getInt throw
            // JSONException.
            if (json.has(FIELD_ID) && json.has(FIELD_NAME) && json.has(FIELD_PRIORITY) && json.has(FIELD_UNIT)) {
                val id = json.getInt(FIELD_ID)
                val name = json.getString(FIELD_NAME)
                val priority = json.getInt(FIELD_PRIORITY)
                val unit = json.getString(FIELD_UNIT)
                return RewardType(id, name, priority, unit)
            } else {
                return null
            }
        }
    }

    /**
     * True when name equals unit, for example both "points".
     */
    fun isUnitOnly(): Boolean {
        return name == unit
    }

    fun toJsonString(): String {
        // Keys match the FIELD_ constants, so fromJson can read this output back.
        return "{\"$FIELD_ID\":$id,\"$FIELD_NAME\":\"$name\",\"$FIELD_PRIORITY\":$priority,\"$FIELD_UNIT\":\"$unit\"}"
    }
}
