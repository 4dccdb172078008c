/*
 * Carries a token and message plus two flags that may be Boolean or String, reading each as a
 * plain Boolean.
 */
package com.galneria.data.local

data class SafeModeToken(
    val enabled: Any? = null,
    val drmEnabled: Any? = null,
    val message: String? = null,
    val token: String? = null,
    val type: String? = null
) {
    val isEnabled: Boolean
        get() = enabled.asBool()

    val isDrmEnabled: Boolean
        get() = drmEnabled.asBool()

    /**
     * Boolean passes through; "TRUE" gives true; null, numbers and "1" give false.
     */
    private fun Any?.asBool(): Boolean {
        return when (this) {
            is Boolean -> this
            is String -> this.equals("true", ignoreCase = true)
            else -> false
        }
    }
}
