package com.valnolio.inthegametv

object SequenceManager {
    /** How many of a sequence's items are shown, and in which order. */
    enum class Mode {
        ALL, ALL_RANDOM, ONE, ROTATION, ONE_RANDOM;

        fun isSingleItemMode(): Boolean = this == ONE || this == ROTATION || this == ONE_RANDOM
    }
}
