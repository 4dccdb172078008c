package am.mediastre.mediastreamplatformsdkandroid.model.config

/**
 * The player's media configuration (what the platform answers for a content; a reels list answers
 * one per reel).
 */
data class ConfigMain(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val date: String? = null,
    val poster: String? = null,
    val tags: List<String>? = null,
    val account: String? = null,
    /** The content's sources by format ("hls", "mp4", ...). */
    val srcList: Map<String, String> = emptyMap(),
    val player: Player? = null,
    val MDSTRMPID: String? = null,
    val MDSTRMSID: String? = null,
    val MDSTRMUID: String? = null
) {
    data class Player(
        val adblock_detector: Boolean? = null,
        /** The player's colour ("#RRGGBB"), given to the time bar. */
        val base_color: String? = null,
        val reels: Reels? = null
    )

    /** How many reels are loaded ahead and kept, and the ad slots between them. */
    data class Reels(
        val preload: Int? = null,
        val keepInMemory: Int? = null,
        val ads: Ads? = null
    )

    /** An ad slot of [adTagUrl] after every [interval] reels, with or without the reel's texts. */
    data class Ads(
        val adTagUrl: String? = null,
        val interval: Int? = null,
        val showTitle: Boolean? = null,
        val showDescription: Boolean? = null
    )
}
