package am.mediastre.mediastreamplatformsdkandroid

/**
 * What a [MediastreamPlayer] plays and how: the source, live or on demand, the SafeMode access
 * token, the ad tag, the Widevine license request and the reels feed's player.
 */
data class MediastreamPlayerConfig(
    var id: String? = null,
    var src: String? = null,
    var type: VideoTypes = VideoTypes.VOD,
    var autoplay: Boolean = true,
    var showControls: Boolean = true,
    var accessToken: String? = null,
    var adURL: String? = null,
    var startAt: Long = 0L,
    var drmLicenseUrl: String? = null,
    var drmHeaders: Map<String, String> = emptyMap(),
    var needReload: Boolean = false,
    var dvr: Boolean = false,
    var windowDvr: Int = 0,
    var dvrStart: String? = null,
    var dvrEnd: String? = null,
    var environment: Environment = Environment.PRODUCTION,
    var playerType: PlayerType = PlayerType.VIDEO,
    var accountID: String? = null,
    var profileID: String? = null,
    var trackEnable: Boolean = true,
    var isDebug: Boolean = false,
    /** The platform player whose reels list a reels feed plays. */
    var playerId: String? = null,
    /** The source format ("hls", "mp4", ...) that reels play, before [videoFormat]. */
    var playlistVideoFormat: String? = null,
    var videoFormat: String? = null,
    /** How many of a reel's tags are shown (10 when unset). */
    var maxAllowedReelsTags: Int? = null
) {
    enum class VideoTypes { LIVE, VOD }

    enum class PlayerType { VIDEO, AUDIO }

    /** The platform the player's requests are rooted at. */
    enum class Environment(val url: String) {
        PRODUCTION("https://mdstrm.com/"),
        DEV("https://develop.mdstrm.com/")
    }
}
