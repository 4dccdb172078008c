package com.lannolor.aztecavideo.mediastream.data

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

// ─────────────────────────────────────────────────────────────────────────────
// SafeConfigApi - Cliente HTTP con Retrofit
// ─────────────────────────────────────────────────────────────────────────────

interface SafeConfigApi {
    /**
     * POST a la URL indicada por [url].
     * Body: { asset_id, type, token }
     */
    @POST
    suspend fun getAccessToken(
        @Url url: String,
        @Body body: SafeConfigRequest
    ): SafeConfigResponse
}
