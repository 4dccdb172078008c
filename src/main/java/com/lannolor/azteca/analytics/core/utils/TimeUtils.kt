package com.lannolor.azteca.analytics.core.utils

import java.util.Calendar

/**
 * Redondea el timestamp a la media hora más cercana.
 * Ejemplo: 11:16 → 11:30
 * @param ms Marca de tiempo en milisegundos
 * @return Hora redondeada en formato HH:mm
 */
fun roundToHalfHour(ms: Long): String {
    // Uses the device's default time zone, so the result is local time.
    val calendar = Calendar.getInstance().apply { timeInMillis = ms }
    val minute = calendar.get(Calendar.MINUTE)
    var hour = calendar.get(Calendar.HOUR_OF_DAY)

    // Minutes 46–59 round up to the next hour; 23:50 becomes 00:00 without changing the date.
    val halfHour = when (minute) {
        in 0..15  -> 0
        in 16..45 -> 30
        else      -> { hour = (hour + 1) % 24; 0 }
    }

    return String.format("%02d:%02d", hour, halfHour)
}
