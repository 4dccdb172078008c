/*
 * Shared helpers: a map key for progress milestones, a debug-log extension on String, and an
 * integer percentage used to detect those milestones.
 */
package com.lannolor.aztecavideo.extras

import com.lannolor.aztecavideo.AzLog

const val PROGRESS_UPDATE_MAP_KEY: String = "PROGRESS_UPDATE"

fun String.log(tag: String = "_:") = AzLog.d(tag, this)
fun getPercent(length: Long, position: Long): Long {
    // A zero length gives 0: (200, 50) gives 25, and negatives become 0.
    val porcentaje = if (length != 0L) position * 100 / length else 0L
    return porcentaje.takeIf { it >= 0 } ?: 0
}
