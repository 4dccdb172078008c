package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.model.base.Event

/**
 * Ensures is_restricted is always non-blank and normalized to one of:
 *  - "optional"
 *  - "not optional"
 *  - "false"
 *
 * Mapping:
 *  - "1" -> "not optional"
 *  - "2" -> "optional"
 *  - "optional"/"false"/"not optional" pass-through
 *  - blank/absent -> "false"
 *  - any other value -> "false" (safe default)
 */
class IsRestrictedNormalizer : Middleware {

    override fun handle(e: Event): Event? {
        e.isRestricted = normalizeIsRestricted(e.isRestricted)
        return e
    }

    private fun normalizeIsRestricted(value: String?): String {
        if (value.isNullOrBlank()) return "false"

        // Pass-through matches exact case only. "Optional" falls through to the numeric parse and
        // becomes "false".
        val trimmed = value.trim()

        // Pass-through canonical values
        when (trimmed) {
            "optional",
            "false",
            "not optional" -> return trimmed
        }

        // Map numeric codes 1/2 if provided
        val asInt = trimmed.toIntOrNull()
        // " 01 " parses to 1 and gives "not optional". "3", "-1" and "yes" give "false".
        return when (asInt) {
            1 -> "not optional"
            2 -> "optional"
            else -> "false" // invalid -> default false
        }
    }
}
