package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * The player's media configuration (what the platform answers for a content).
 */
data class ConfigMain(
    val title: String? = null,
    val player: Player? = null
) {
    data class Player(
        val adblock_detector: Boolean? = null
    )
}
