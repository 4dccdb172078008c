/*
 * A sequence item's id and the module naming its activity type.
 */
package com.valnolio.inthegametv.domain.model

data class SequenceItem(
    val id: String,
    val module: String?
)
