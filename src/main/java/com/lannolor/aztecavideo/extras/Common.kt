package com.lannolor.aztecavideo.extras

import com.lannolor.aztecavideo.AzLog

const val PROGRESS_UPDATE_MAP_KEY: String = "PROGRESS_UPDATE"

fun String.log(tag: String = "_:") = AzLog.d(tag, this)
fun getPercent(length: Long, position: Long): Long {
    // The offsets avoid dividing by zero: (200, 50) truncates to 24, and negatives become 0.
    val porcentaje = (100f / (length + .001f)) * (position + .000001f)
    return porcentaje.toLong().takeIf { it >= 0 } ?: 0
}
