/*
 * A sequence's id, its display mode and its ordered items.
 */
package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.SequenceManager

data class Sequence(
    val id: String,
    val mode: SequenceManager.Mode,
    val items: List<SequenceItem>
)
