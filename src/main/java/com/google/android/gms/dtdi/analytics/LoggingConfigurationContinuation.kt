/*
 * Turns the result of a PackageConfiguration task into a LoggingConfiguration for one API surface,
 * or fails with the task's error.
 */
package com.google.android.gms.dtdi.analytics

import com.google.android.gms.dtdi.core.PackageConfiguration
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.util.concurrent.ExecutionException

/** Converts fetching the PackageConfiguration into a LoggingConfiguration object. */
internal class LoggingConfigurationContinuation(
    val apiSurface: Int,
) : Continuation<PackageConfiguration, LoggingConfiguration> {
    override fun then(
        responseTask: Task<PackageConfiguration>,
    ) = if (responseTask.isSuccessful) {
        // The result is read only after isSuccessful has been checked.
        val response = responseTask.result
        LoggingConfiguration(
            // An availability of 1 allows logging for the API surface.
            isLoggingAllowed = response.zza(apiSurface) == 1,
            cookieBucketId = response.getCookieBucketId(),
        )
    } else {
        // Throwing here makes the task returned by continueWith fail, with the original task
        // exception kept as the cause.
        throw ExecutionException(
            "failed to get logging availability",
            responseTask.exception,
        )
    }
}
