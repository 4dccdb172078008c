package com.galneria.data.cpd

class MediarithmicsProvider(
    // Host the user activities are posted to; the app passes its mediarithmics_domain setting
    private val domain: String = "https://api.mediarithmics.com"
) {
    /**
     * Builds a new config on every call. Every value but the domain is fixed here rather than read
     * from elsewhere.
     */
    fun getConfig(): MediarithmicsConfig {
        return MediarithmicsConfig(
            // Datamart ID asignado por Mediarithmics
            datamartId = 1658,
            // Identificador de la app
            appId = "YOUR_APP_ID",
            // Compartment (segmento de la app o dominio)
            compartmentId = "1847",
            // Key ID expuesto en el Header de la petición
            keyId = "YOUR_KEY_ID",
            // Secret Key usada para firmar la data
            secretKey = "YOUR_SECRET_KEY",
            domain = domain
        )
    }
}
