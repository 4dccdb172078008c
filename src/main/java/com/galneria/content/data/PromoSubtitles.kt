/*
 * Produces the subtitle text for a promo card. `getDescriptionText` picks a promo field based on
 * the parsed content type, and it formats epoch-millisecond start and end times as 12-hour "h:mm
 * a.m./p.m." ranges. For live promos, `rememberPromoNowMillis` runs a loop that refreshes a clock
 * on each whole minute after the start, until the end. `rememberPromoSubtitle` takes that clock
 * value and, while the promo is inside its live window, shows the elapsed time instead of the
 * description.
 */
package com.galneria.content.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galneria.data.local.Promos
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay

fun Promos.getDescriptionText(): String {
    val formattedTimeRange = buildFormattedTimeRange(startTime, endTime)
    return when (getContentType()) {
        PromoContentType.SOCCER_MATCH, PromoContentType.SOCCER_MATCH_LIVE -> matchTime.orEmptyIfBlank()
        PromoContentType.VIDEO -> durationTime.orEmptyIfBlank()
        PromoContentType.NOTA -> publicationDate.orEmptyIfBlank()
        PromoContentType.SHOWPROMO -> formattedTimeRange.orEmptyIfBlank()
        // LIVE prefers the formatted range and uses `matchTime` only when the start time can't be
        // formatted.
        PromoContentType.LIVE -> formattedTimeRange ?: matchTime.orEmptyIfBlank()
        PromoContentType.UNKNOWN -> ""
    }
}

fun String?.orEmptyIfBlank(): String = this?.takeIf { it.isNotBlank() }.orEmpty()

/**
 * With only an end time the result is null. With only a start time, the result is that single
 * hour.
 */
private fun buildFormattedTimeRange(startTime: String?, endTime: String?): String? {
    val startFormatted = toFormattedHourOrNull(startTime)
    val endFormatted = toFormattedHourOrNull(endTime)
    return when {
        startFormatted != null && endFormatted != null -> "$startFormatted - $endFormatted"
        startFormatted != null -> startFormatted
        else -> null
    }
}

private fun toFormattedHourOrNull(value: String?): String? {
    // Only positive values that parse as a Long count as epoch millis. Anything else yields null.
    val millis = value?.toLongOrNull()?.takeIf { it > 0L } ?: return null
    val calendar = Calendar.getInstance(Locale("es", "MX")).apply {
        timeInMillis = millis
    }
    var hour = calendar.get(Calendar.HOUR)
    // `Calendar.HOUR` reports 12 o'clock as 0. For example, 00:30 becomes "12:30 a.m." and 13:05
    // becomes "1:05 p.m.".
    if (hour == 0) hour = 12
    val minute = calendar.get(Calendar.MINUTE)
    val amPm = if (calendar.get(Calendar.AM_PM) == Calendar.AM) "a.m." else "p.m."
    return String.format("%d:%02d %s", hour, minute, amPm)
}

fun Promos.isLiveNow(nowMillis: Long): Boolean {
    val start = startTime?.toLongOrNull() ?: return false
    val end = endTime?.toLongOrNull() ?: return false
    // This requires the `isLive` flag and an end strictly after a positive start. The window check
    // includes both ends.
    if (!isLive || start <= 0L || end <= start) return false
    return nowMillis in start..end
}

private fun formatElapsedTimeSince(startMillis: Long, nowMillis: Long): String? {
    if (nowMillis < startMillis) return null

    // Integer division rounds down. For example, 3,720,000 ms is 62 min, giving "Comenzó hace 1 h
    // 2 min". Anything under a minute gives "0 min".
    val elapsedMinutes = (nowMillis - startMillis) / 60_000L
    val hours = elapsedMinutes / 60L
    val minutes = elapsedMinutes % 60L

    return when {
        hours > 0L && minutes > 0L -> "Comenzó hace $hours h $minutes min"
        hours > 0L -> "Comenzó hace $hours h"
        else -> "Comenzó hace $minutes min"
    }
}

/** Delay que encaja tras comenzar con el primer tick “ya completó 1 minuto”, luego cada minuto. */
private fun computeDelayToNextRelevantTick(currentMillis: Long, startMillis: Long): Long =
    if (currentMillis < startMillis) {
        startMillis - currentMillis
    } else {
        // This aligns wake-ups to whole minutes after the start. For example, 90,000 ms after the
        // start, 30,000 ms into the minute, it waits 30,000 ms and wakes exactly at minute 2.
        val msIntoCurrentMinute = (currentMillis - startMillis) % 60_000L
        if (msIntoCurrentMinute == 0L) 60_000L
        else 60_000L - msIntoCurrentMinute
    }

/** Reloj alineado del promo. */
@Composable
fun rememberPromoNowMillis(item: Promos): Long {
    val startTime = item.startTime
    val start = remember(startTime) { item.startTime?.toLongOrNull() }
    val endTime = item.endTime
    val end = remember(endTime) { item.endTime?.toLongOrNull() }

    // The clock resets whenever the time fields or `isLive` change.
    var nowMillis by remember(item.startTime, item.endTime, item.isLive) {
        mutableLongStateOf(System.currentTimeMillis())
    }

    // The same keys restart the effect, which cancels the previous loop.
    LaunchedEffect(item.startTime, item.endTime, item.isLive) {
        if (!item.isLive) return@LaunchedEffect
        if (start == null || end == null || start <= 0L || end <= start) return@LaunchedEffect

        while (true) {
            val now = System.currentTimeMillis()
            nowMillis = now
            if (now > end) break
            val delayMillis = computeDelayToNextRelevantTick(now, start)
            val remainingUntilEnd = end - now
            if (remainingUntilEnd <= 0L) break
            // Capping the sleep at the remaining time makes the loop wake at the end instead of
            // overshooting it.
            delay(minOf(delayMillis, remainingUntilEnd))
        }
    }

    return nowMillis
}

@Composable
fun rememberPromoSubtitle(item: Promos, nowMillis: Long): String {
    val startTime = item.startTime
    val startMillis = remember(startTime) { item.startTime?.toLongOrNull() }
    val isLive = item.isLive
    val endTime = item.endTime

    // Because `nowMillis` is a key, this value is recomputed on every clock tick.
    val liveElapsed = remember(isLive, startTime, endTime, nowMillis) {
        if (!item.isLiveNow(nowMillis)) null
        else startMillis?.let { formatElapsedTimeSince(it, nowMillis) }
    }

    val contentType = item.contentType
    val matchTime = item.matchTime
    val durationTime = item.durationTime
    val publicationDate = item.publicationDate

    // Outside the live window, the cached description is used instead.
    return liveElapsed ?: remember(contentType, matchTime, durationTime, publicationDate, startTime, endTime) {
        item.getDescriptionText()
    }
}
