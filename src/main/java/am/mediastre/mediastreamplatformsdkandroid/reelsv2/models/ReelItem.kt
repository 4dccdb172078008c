package am.mediastre.mediastreamplatformsdkandroid.reelsv2.models

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import androidx.media3.common.MediaItem

/**
 * One page of the reels feed: a reel of the platform, or an ad slot ([isAd]) whose [mediaItem]
 * carries the ad tag. The holder reads the sources under their short names.
 */
data class ReelItem(
    val id: String,
    val title: String = "",
    val thumbnailUrl: String = "",
    val videoUrl: String = "",
    val mediaItem: MediaItem,
    val description: String? = null,
    val date: String? = null,
    val tags: List<String>? = null,
    val baseConfig: ConfigMain? = null,
    val reelPlayerConfig: MediastreamPlayerConfig? = null,
    val isAd: Boolean = false,
    val showAdTitle: Boolean = true,
    val showAdDescription: Boolean = true
) {
    val thumbnail: String get() = thumbnailUrl
    val config: ConfigMain? get() = baseConfig
    val msConfig: MediastreamPlayerConfig? get() = reelPlayerConfig
}
