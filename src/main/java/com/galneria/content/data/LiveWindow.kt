/*
 * Holds the millisecond start and end bounds of a promo's live period.
 */
package com.galneria.content.data

data class LiveWindow(
    val startMillis: Long,
    val endMillis: Long
)
