/*
 * Keeps reward types in memory, filled either by parsing a JSON array of JSON strings or by direct
 * assignment. Answers lookups by id and by highest priority.
 */
package co.vellezo.offerwall.utils

import co.vellezo.offerwall.data.RewardType
import java.util.Comparator
import org.json.JSONArray

object RewardTypeManager {
    fun findById(id: Int): RewardType? = rewardTypes.firstOrNull { it.id == id }

    private var rewardTypes: List<RewardType> = listOf()
    private var lastJson = ""

    fun getTopReward(): RewardType? {
        return rewardTypes.sortedWith(PriorityComparator()).firstOrNull()
    }

    fun updateFromJson(value: String) {
        // Input identical to the last parsed string is skipped. setRewardTypes does not reset
        // lastJson, so that string is still skipped after a direct assignment.
        if(lastJson == value) {
            return
        }

        lastJson = value
        val json = JSONArray(lastJson)
        val list: MutableList<RewardType> = mutableListOf()
        for (i in 0 until json.length()) {
            // Entries for which fromJson returns null are dropped.
            RewardType.fromJson(json.getString(i))?.let {
                list.add(it)
            }
        }

        rewardTypes = list
        DebugLog.d("Reward Type Cnt : ${rewardTypes.size}")
    }

    fun setRewardTypes(value: List<RewardType>) {
        rewardTypes = value
        DebugLog.d("Reward Type Cnt : ${rewardTypes.size}")
    }

    class PriorityComparator : Comparator<RewardType> {
        /**
         * The arguments are swapped to give descending priority: 1, 5, 3 sorts as 5, 3, 1, so
         * getTopReward returns the highest.
         */
        override fun compare(type1: RewardType, type2: RewardType): Int = compareValues(type2.priority, type1.priority)
    }
}
