package com.valnolio.inthegametv.flexi.domain.model

/** An action of a Flexi element, run on click or, on TV, on focus. */
class FlexiAction(
    val type: String?,
    val value: Array<String>?,
    val onClick: Boolean
) {
    /** The action as the overlay runs it, lasting [time] seconds; null when it has no type. */
    fun toButtonAction(time: Int): FlexiButtonAction? =
        type?.let { FlexiButtonAction(it, value?.toList() ?: emptyList(), time) }
}

data class FlexiButtonAction(
    val type: String,
    val values: List<String>,
    val time: Int
)
