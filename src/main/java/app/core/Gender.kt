/*
 * Maps stored gender strings to constants; fromValue scans every constant and falls back to
 * UNKNOWN, so "female" yields UNKNOWN.
 */
package app.core

internal enum class Gender(
    val value: String
) {

    UNKNOWN("other"),
    MALE("man"),
    FEMALE("woman");

    companion object Parser {

        fun fromValue(value: String): Gender {
            for(gender in Gender.values()) {
                if(gender.value == value) {
                    return gender
                }
            }

            return Gender.UNKNOWN
        }
    }
}
