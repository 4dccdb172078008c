/*
 * Restriction levels, each with a string value. fromValue reads loosely typed input without regard
 * to case.
 */
package com.cyvirix.deportes.analytics

enum class RestrictedType(val value: String) {
    NOT_OPTIONAL("not optional"),
    OPTIONAL("optional"),
    FALSE("false"),
    NOT_SET("not-set");

    companion object {
        fun fromValue(value: Any?): RestrictedType {
            // Null or unknown input gives FALSE and never NOT_SET. For example, "TRUE" or 1 gives
            // NOT_OPTIONAL, and 2 gives OPTIONAL.
            return when (value?.toString()?.lowercase()) {
                "not optional", "1", "true" -> NOT_OPTIONAL
                "optional", "2" -> OPTIONAL
                else -> FALSE
            }
        }
    }
}
