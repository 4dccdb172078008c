/*
 * Exposes AnalyticsLogger.logInternal as a suspend function, passing the subject, correlation data
 * and client info through unchanged.
 */
package com.google.android.gms.dtdi.analytics

/** Runs [AnalyticsLogger.logInternal] from a coroutine. */
internal suspend fun logInternalCoroutine(
    logger: AnalyticsLogger<Any>,
    subject: Any,
    correlationData: CorrelationData,
    clientInfo: ClientInfo,
) {
    logger.logInternal(subject, correlationData, clientInfo)
}
