package com.google.android.gms.dtdi.analytics

/** Delivers the log records [AnalyticsLogger] writes. */
interface LoggerTransport {
  /** Sends one record in its wire form. */
  fun send(bytes: ByteArray)
}
