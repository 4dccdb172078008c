package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * Comscore settings of the player config: tagging is on only when enabled is true, and its
 * parameters (c1, c2, ns_*) are the query of base_measurement_url.
 */
data class Comscore(
    val enabled: Boolean? = null,
    val base_measurement_url: String? = null
)
