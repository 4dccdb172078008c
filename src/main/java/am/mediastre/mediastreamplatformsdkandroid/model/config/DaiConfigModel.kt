package am.mediastre.mediastreamplatformsdkandroid.model.config

/** The Google DAI stream the platform opens for a live asset key: its id, manifest and metadata polling period (s). */
data class DaiConfigModel(
    val stream_id: String? = null,
    val stream_manifest: String? = null,
    val polling_frequency: Int? = null
)
