/*
 * Loads the search landing data. It reads the current remote config, takes its searchLandingURL,
 * and asks HttpProvider to fetch an AztecaDeportesData from that URL.
 */
package com.galneria.data.search

import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.retrofit.HttpProvider

class SearchLandingRepository(
    private val remoteConfigFetch: RemoteConfigFetch
) {
    /**
     * A missing config or URL goes to onFailure, and no request is made.
     */
    fun fetchLanding(
        onSuccess: (AztecaDeportesData) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // The value is read once, without waiting, so a call made before the config arrives fails.
        val rc = remoteConfigFetch.remoteConfigData.value
            ?: return onFailure(IllegalStateException("RemoteConfig todavía no está listo"))

        val url = rc.searchLandingURL
            ?: return onFailure(IllegalStateException("BUSQUEDA_LANDING_URL no configurada"))

        // Network errors become a fixed RuntimeException, so the original cause never reaches
        // onFailure.
        HttpProvider.fetchUrlRemoteDataSource<AztecaDeportesData>(
            url = url,
            onComplete = onSuccess,
            onError = { onFailure(RuntimeException("Error de red cargando la landing de búsqueda")) }
        )
    }
}
