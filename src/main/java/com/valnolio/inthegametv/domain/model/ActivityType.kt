package com.valnolio.inthegametv.domain.model

enum class ActivityType {
    POLL, TRIVIA, PREDICTION, RATING, FLEXI;

    companion object {
        /** The type named by a sequence item's module, ignoring case; null for an unknown module. */
        fun asActivityType(module: String?): ActivityType? =
            entries.firstOrNull { it.name.equals(module, ignoreCase = true) }
    }
}
