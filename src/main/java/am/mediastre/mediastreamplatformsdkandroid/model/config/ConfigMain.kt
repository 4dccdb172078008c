package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * The player's media configuration (what the platform answers for a content).
 */
data class ConfigMain(
    val title: String? = null,
    val player: Player? = null,
    val MDSTRMPID: String? = null,
    val MDSTRMSID: String? = null,
    val MDSTRMUID: String? = null
) {
    data class Player(
        val adblock_detector: Boolean? = null
    )
}
