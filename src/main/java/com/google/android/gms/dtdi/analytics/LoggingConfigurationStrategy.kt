package com.google.android.gms.dtdi.analytics

import com.google.android.gms.tasks.Task

/** Decides whether and how [AnalyticsLogger] may log. */
interface LoggingConfigurationStrategy {
  fun getLoggingConfiguration(): Task<LoggingConfiguration>
}
