package com.cyvirix.insider

enum class NotificationTypeEnum(val value: String) {
    URL("URL");

    companion object {
        /**
         * Creates a NotificationTypeEnum from a string ID, trimming whitespace and ignoring case.
         * Returns null when no entry matches.
         */
        fun fromId(id: String?): NotificationTypeEnum? {
            // A null id never matches, so the result is null; " url " gives URL.
            return entries.find { it.value.equals(id?.trim(), ignoreCase = true) }
        }
    }
}
