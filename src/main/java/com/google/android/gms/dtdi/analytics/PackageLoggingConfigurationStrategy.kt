package com.google.android.gms.dtdi.analytics

import android.content.Context
import com.google.android.gms.dtdi.Dtdi
import com.google.android.gms.dtdi.core.DtdiClient
import com.google.android.gms.dtdi.core.zzm
import com.google.android.gms.tasks.Task

/**
 * A logging configuration strategy that fetches the configuration from the Dtdi API for a
 * specific API surface.
 *
 * @param dtdiClient The client to use to fetch the configuration.
 * @param apiSurface The API surface to fetch the configuration for.
 */
class PackageLoggingConfigurationStrategy(
    private val dtdiClient: DtdiClient,
    private val apiSurface: Int,
) : LoggingConfigurationStrategy {
    /**
     * Built once from the single API surface and reused by every fetch.
     */
    private val packageConfiguration = zzm(listOf(apiSurface))

    /**
     * Fetches again on every call; the continuation turns the response into a LoggingConfiguration
     * or fails the task.
     */
    override fun getLoggingConfiguration(): Task<LoggingConfiguration> =
        dtdiClient.zza(packageConfiguration).continueWith(
            LoggingConfigurationContinuation(apiSurface),
        )

    companion object {
        fun fromContext(context: Context, apiSurface: Int) =
            PackageLoggingConfigurationStrategy(Dtdi.getClient(context), apiSurface)
    }
}
