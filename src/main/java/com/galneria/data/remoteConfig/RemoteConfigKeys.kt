/*
 * Each constant carries the exact string used to look up one remote configuration entry, and
 * lookups go through the key property rather than the constant's name.
 */
package com.galneria.data.remoteConfig

/**
 * Renaming a constant is harmless, but changing its string changes which remote entry is read.
 */
enum class RemoteConfigKeys(val key: String) {
    APP_SETTINGS_DEV_KEY("AppEnvKey"),
    REMOTE_CONFIG_DEFAULTS("RemoteConfigDefaults"),
    INDEX_URL_V2("INDICE_URL_V2"),
    DEV_ENVIRONMENTS("DEV_ENVIROMENTS"),
    PROD_ENVIRONMENT("prod"),
    MEDIASTREAM_SERVICE("MEDIASTREAM_SERV"),
    SCORES("SCORES"),
    NEW_EMAIL_LOGIN("NEW_EMAIL_LOGIN"),

    /*---------- Buscador --------------*/
    SEARCH_LANDING_URL("BUSQUEDA_LANDING_URL"),
    RESULTS_URL("RESULTADOS_URL"),
    EMAIL_SUPPORT_URL("EMAIL_SUPPORT_URL"),
    SEARCH_SERVICE("API_SEARCH_URL"),
    CHANNEL_ID("LOGIN_CHANNELID"),
    /*---------- Personalizacion --------------*/
    CUSTOMIZABLE_CONTENT("PERSONALIZACION_SRVC"),
    API_KEY_LOGIN("API_KEY_LOGIN"),

    /*---------- AWS --------------*/
    AWS_SERVICE("AWS_SERV"),
    /**
     * These keys are in lower or camel case, so their casing must match exactly.
     */
    AWS_SEGMENTED_NEWS_SERVICE("segmented_news"),
    AWS_API_KEY("apikey"),
    AWS_USER_SPORTS("user_sports"),
    AWS_FAVORITE_BASE_URL("favoriteBaseUrl"),
    AWS_FAVORITE_API_KEY("favoriteApiKey"),
    AWS_QUESTIONS("questions")


}
