package com.google.android.gms.dtdi.analytics

/** The logging configuration for a caller package and API surface. */
data class LoggingConfiguration(
  val isLoggingAllowed: Boolean,
  val cookieBucketId: Int?,
)
