/*
 * Requests a DAI configuration for a given url and reports the outcome as a Triple of success
 * flag, parsed body and message. Success gives true, the response body and "success". Every
 * failure gives false, null and a message. A non-empty error body is returned as that message. An
 * empty or absent error body, or any thrown exception, gives the localized
 * error_processing_request string, or English text when msContext is null.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel

internal suspend fun MediastreamPlayer.fetchDaiConfig(url: String): Triple<Boolean, DaiConfigModel?, String?> {
    try {
        // The service address comes from a freshly built MediastreamPlayerConfig's environment,
        // not from this player's msConfig.
        val playerConfig = MediastreamPlayerConfig()
        val apiService = ApiService(playerConfig.environment.url)
        val response = apiService.getDaiConfig(url)
        if (response.isSuccessful) {
            // The body may still be null even on success.
            return Triple(true, response.body(), "success")
        } else if (response.errorBody() != null) {
            // errorBody is read again here, and its string is consumed by this single read.
            response.errorBody()?.string()?.let { error ->
                if (error.isNotEmpty()) {
                    return Triple(false, null, error)
                } else {
                    return Triple(false, null,
                        msContext?.getString(R.string.error_processing_request)
                            ?: "There was an error processing your request")
                }
            } ?: run {
                return Triple(false, null, msContext?.getString(R.string.error_processing_request)
                    ?: "There was an error processing your request")
            }
        } else {
            return Triple(false, null,
                msContext?.getString(R.string.error_processing_request)
                    ?: "There was an error processing your request")
        }
    } catch (e: Exception) {
        return Triple(false, null,
            msContext?.getString(R.string.error_processing_request)
                ?: "There was an error processing your request")
    }
}
