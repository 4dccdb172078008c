package am.mediastre.mediastreamplatformsdkandroid.model.auto

/**
 * One podcast episode of GetEpisodesPaginated; its thumbnail may be null.
 */
data class Episode(
    val id: String?,
    val title: String?,
    val defaultThumbnail: EpisodeDefaultThumbnail?
)
